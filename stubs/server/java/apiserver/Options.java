// Stand-in for the app's API server: the option lists it ships (regions, occupations, educations, heights, ages, constellations, interests, questions).
package apiserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Options {

    private Options() {
    }

    /** Provinces with some of their cities, as the app's LocationBean reads them. */
    static final String[][] REGIONS = {
            {"北京市", "东城区", "西城区", "朝阳区", "海淀区", "丰台区"},
            {"上海市", "黄浦区", "徐汇区", "静安区", "浦东新区"},
            {"天津市", "和平区", "南开区", "河西区"},
            {"重庆市", "渝中区", "江北区", "南岸区"},
            {"广东省", "广州市", "深圳市", "珠海市", "佛山市", "东莞市"},
            {"浙江省", "杭州市", "宁波市", "温州市", "绍兴市"},
            {"江苏省", "南京市", "苏州市", "无锡市", "常州市"},
            {"四川省", "成都市", "绵阳市", "德阳市"},
            {"湖北省", "武汉市", "宜昌市", "襄阳市"},
            {"湖南省", "长沙市", "株洲市", "湘潭市"},
            {"山东省", "济南市", "青岛市", "烟台市"},
            {"福建省", "福州市", "厦门市", "泉州市"},
            {"河南省", "郑州市", "洛阳市", "开封市"},
            {"陕西省", "西安市", "咸阳市", "宝鸡市"},
            {"河北省", "石家庄市", "保定市", "唐山市"},
            {"辽宁省", "沈阳市", "大连市", "鞍山市"},
            {"安徽省", "合肥市", "芜湖市", "蚌埠市"},
            {"云南省", "昆明市", "大理白族自治州", "丽江市"},
    };

    static final String[] HOT_CITIES = {"北京", "上海", "广州", "深圳", "杭州", "成都", "南京", "武汉", "西安", "重庆"};

    /** Occupation categories, each followed by its occupations. */
    static final String[][] OCCUPATIONS = {
            {"互联网/IT", "程序员", "产品经理", "设计师", "运营"},
            {"金融", "银行职员", "投资分析师", "会计"},
            {"教育/科研", "教师", "培训师", "科研人员"},
            {"医疗", "医生", "护士", "药剂师"},
            {"文化传媒", "记者", "编辑", "摄影师"},
            {"其他", "公务员", "自由职业", "学生"},
    };

    static final String[] EDUCATIONS = {"大专", "本科", "硕士", "博士"};

    static final String[] CONSTELLATIONS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    static final int MIN_HEIGHT = 140, MAX_HEIGHT = 210, MIN_AGE = 18, MAX_AGE = 60;

    /** Interest types (their _id is the position + 1), each followed by its common tags. */
    static final String[][] INTERESTS = {
            {"运动", "跑步", "健身", "篮球", "羽毛球", "游泳", "瑜伽"},
            {"音乐", "流行", "摇滚", "民谣", "古典", "吉他"},
            {"美食", "火锅", "烘焙", "日料", "咖啡", "探店"},
            {"旅行", "自驾", "徒步", "露营", "摄影", "海岛"},
            {"电影", "科幻", "悬疑", "喜剧", "纪录片", "动画"},
            {"阅读", "小说", "历史", "哲学", "诗歌", "推理"},
    };

    /** The question bank the app picks random questions from. */
    static final String[] QUESTIONS = {
            "你理想中的周末是怎样度过的？",
            "最近一次让你开心的小事是什么？",
            "你最想去的一个地方是哪里，为什么？",
            "你觉得两个人相处最重要的是什么？",
            "你最喜欢的一本书或一部电影是什么？",
            "如果有一天假期，你会做什么？",
            "你如何看待异地恋？",
            "你最擅长做的一道菜是什么？",
            "描述一下你心中理想的另一半。",
            "你平时是怎么缓解压力的？",
            "你最近在学习什么新东西？",
            "你更喜欢城市还是乡村生活？",
    };

    /** Question template types; _id is the position + 1. */
    static final String[] QUESTION_TYPES = {"通用", "学生", "职场", "摄影师", "程序员", "设计师"};

    static List<Map<String, Object>> regions() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] r : REGIONS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r[0]);
            m.put("cityList", Arrays.asList(r).subList(1, r.length));
            list.add(m);
        }
        return list;
    }

    static List<Map<String, Object>> occupations() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] o : OCCUPATIONS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", o[0]);
            m.put("occupationList", Arrays.asList(o).subList(1, o.length));
            list.add(m);
        }
        return list;
    }

    static List<Map<String, Object>> educations() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < EDUCATIONS.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", i + 1);
            m.put("value_select", EDUCATIONS[i]);
            list.add(m);
        }
        return list;
    }

    /** CommonValueBean items: {value}. */
    static List<Map<String, Object>> values(List<String> values) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String v : values) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("value", v);
            list.add(m);
        }
        return list;
    }

    static List<String> range(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    static boolean isInterest(int typeId) {
        return typeId >= 1 && typeId <= INTERESTS.length;
    }

    /** An interest type as GetTagListResult.InterestType and LabelBean read it: {_id, content, url}. */
    static Map<String, Object> interest(int typeId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", typeId);
        m.put("content", INTERESTS[typeId - 1][0]);
        m.put("url", "");
        return m;
    }
}
