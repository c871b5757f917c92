// Stand-in data for the Baidu SDK stand-ins: the small list of real places that location, reverse geocoding and suggestion search answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Real places with approximate BD09LL coordinates: name, province, city, district, address, lat, lng.
 */
public class PlaceList {
    private static final String[][] PLACES = {
            {"天安门广场", "北京市", "北京市", "东城区", "东长安街", "39.9093", "116.4040"},
            {"故宫博物院", "北京市", "北京市", "东城区", "景山前街4号", "39.9240", "116.4034"},
            {"北京南站", "北京市", "北京市", "丰台区", "永外大街车站路12号", "39.8710", "116.3856"},
            {"外滩", "上海市", "上海市", "黄浦区", "中山东一路", "31.2455", "121.4970"},
            {"东方明珠广播电视塔", "上海市", "上海市", "浦东新区", "世纪大道1号", "31.2454", "121.5063"},
            {"广州塔", "广东省", "广州市", "海珠区", "阅江西路222号", "23.1125", "113.3313"},
            {"花城广场", "广东省", "广州市", "天河区", "花城大道", "23.1245", "113.3305"},
            {"深圳市民中心", "广东省", "深圳市", "福田区", "福中三路", "22.5494", "114.0661"},
            {"华强北商业街", "广东省", "深圳市", "福田区", "华强北路", "22.5497", "114.0930"},
            {"世界之窗", "广东省", "深圳市", "南山区", "深南大道9037号", "22.5402", "113.9802"},
            {"深圳北站", "广东省", "深圳市", "龙华区", "致远中路28号", "22.6155", "114.0361"},
            {"西湖", "浙江省", "杭州市", "西湖区", "龙井路1号", "30.2480", "120.1550"},
            {"天府广场", "四川省", "成都市", "青羊区", "人民南路一段86号", "30.6635", "104.0722"},
            {"黄鹤楼", "湖北省", "武汉市", "武昌区", "蛇山西山坡特1号", "30.5497", "114.3093"},
            {"西安钟楼", "陕西省", "西安市", "碑林区", "东西南北大街交汇处", "34.2665", "108.9535"},
            {"解放碑", "重庆市", "重庆市", "渝中区", "民族路177号", "29.5630", "106.5837"},
    };

    private PlaceList() {
    }

    public static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        for (String[] row : PLACES) {
            PoiInfo info = new PoiInfo();
            info.name = row[0];
            info.province = row[1];
            info.city = row[2];
            info.area = row[3];
            info.address = row[1].equals(row[2]) ? row[2] + row[3] + row[4] : row[1] + row[2] + row[3] + row[4];
            info.location = new LatLng(Double.parseDouble(row[5]), Double.parseDouble(row[6]));
            list.add(info);
        }
        return list;
    }

    /**
     * The place closest to the point.
     */
    public static PoiInfo nearest(LatLng point) {
        List<PoiInfo> list = around(point, Double.MAX_VALUE);
        return list.get(0);
    }

    /**
     * The places within radius metres of the point, nearest first.
     */
    public static List<PoiInfo> around(final LatLng point, double radius) {
        List<PoiInfo> list = new ArrayList<>();
        for (PoiInfo info : all()) {
            if (DistanceUtil.getDistance(point, info.location) <= radius) {
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location), DistanceUtil.getDistance(point, b.location));
            }
        });
        return list;
    }

    /**
     * Whether a city text such as "深圳", "深圳市" or "广东省 深圳市" names the place's city.
     */
    public static boolean inCity(PoiInfo info, String cityText) {
        return cityText != null && cityText.contains(core(info.city));
    }

    /**
     * Places whose name, address or district contains the keyword, then places whose city or
     * district the keyword names (a keyword "广东省 深圳市" lists every place in 深圳).
     */
    public static List<PoiInfo> search(String keyword) {
        List<PoiInfo> byName = new ArrayList<>();
        List<PoiInfo> byArea = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return byName;
        }
        String key = keyword.trim();
        for (PoiInfo info : all()) {
            if (info.name.contains(key) || info.address.contains(key)) {
                byName.add(info);
                continue;
            }
            for (String token : key.split("[\\s\\-,，]+")) {
                if (!token.isEmpty() && (core(token).equals(core(info.city)) || core(token).equals(core(info.area)))) {
                    byArea.add(info);
                    break;
                }
            }
        }
        byName.addAll(byArea);
        return byName;
    }

    /** "深圳市" gives "深圳", "广东省" gives "广东", "南山区" gives "南山". */
    private static String core(String name) {
        if (name.length() > 2 && (name.endsWith("市") || name.endsWith("省") || name.endsWith("区"))) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }
}
