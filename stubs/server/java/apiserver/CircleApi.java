// Stand-in for the app's API server: the community ("tree hole" posts, comments and replies, likes, reports, shielding, anonymous ids).
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Posts with scope 0 show their author; any other scope shows the author's anonymous id instead (fuser_id stays, as
 * the app needs it to report, shield or reveal itself). Anonymous posts appear only in the square and to their author.
 * A shielded user's posts and comments are hidden from the user who shielded them.
 */
class CircleApi {

    /** Reasons a post, a comment or a user can be reported for (CommonValueBean). */
    static final String[] REPORT_REASONS = {"色情低俗", "广告营销", "政治敏感", "违法犯罪", "谣言诈骗", "辱骂攻击",
            "侵犯隐私", "其他"};

    static class Post {
        int _id;
        Store.User user;
        int scope;
        String content;
        String audio_url;
        int audio_duration;
        String country;
        String province;
        String city;
        String region;
        String detail_address;
        final List<String> images = new ArrayList<>();
        String time;
    }

    /** The body of a new post as PublicDynamicRequest writes it: images is one string holding a JSON array of urls. */
    static class PostRequest {
        String images;
        String content;
        String audio_url;
        Integer audio_duration;
        String country;
        String province;
        String city;
        String region;
        Integer scope;
        String detail_address;
    }

    /** A comment on a post, or a reply (parent is the top-level comment it is listed under). */
    static class Comment {
        int _id;
        Post post;
        Comment parent;
        Store.User user;
        int scope;
        String content;
        int replyToId;
        String replyToName;
        String time;
    }

    static class Like {
        int _id;
        Store.User user;
        Post post;
        Comment comment;
    }

    /** The community's state. */
    static class CircleStore {
        final Map<Integer, Post> posts = new LinkedHashMap<>();
        final Map<Integer, Comment> comments = new LinkedHashMap<>();
        final Map<Integer, Like> likes = new LinkedHashMap<>();
        /** user id -> ids of the users whose content that user no longer sees */
        final Map<Integer, Set<Integer>> shielded = new HashMap<>();
        /** user id -> the name shown on that user's anonymous posts and comments */
        final Map<Integer, String> anonymousIds = new HashMap<>();
        private final Random random = new Random();
        int nextPost = 1;
        int nextComment = 1;
        int nextLike = 1;

        Post post(int id) {
            Post p = posts.get(id);
            if (p == null) {
                throw new ApiServer.Fail(1, "帖子不存在或已删除");
            }
            return p;
        }

        Comment comment(int id) {
            Comment c = comments.get(id);
            if (c == null) {
                throw new ApiServer.Fail(1, "评论不存在或已删除");
            }
            return c;
        }

        boolean hides(Store.User me, Store.User author) {
            Set<Integer> set = shielded.get(me._id);
            return set != null && set.contains(author._id);
        }

        String anonymousId(Store.User u) {
            String id = anonymousIds.get(u._id);
            while (id == null) {
                id = "匿名" + (1000 + random.nextInt(9000));
                if (anonymousIds.containsValue(id)) {
                    id = null;
                }
            }
            anonymousIds.put(u._id, id);
            return id;
        }

        Like like(Store.User me, Post post, Comment comment) {
            for (Like l : likes.values()) {
                if (l.user == me && l.post == post && l.comment == comment) {
                    return l;
                }
            }
            return null;
        }

        int likeCount(Post post, Comment comment) {
            int n = 0;
            for (Like l : likes.values()) {
                if (l.post == post && l.comment == comment) {
                    n++;
                }
            }
            return n;
        }

        List<Comment> replies(Comment top) {
            List<Comment> list = new ArrayList<>();
            for (Comment c : comments.values()) {
                if (c.parent == top) {
                    list.add(c);
                }
            }
            return list;
        }

        int commentCount(Post post) {
            int n = 0;
            for (Comment c : comments.values()) {
                if (c.post == post) {
                    n++;
                }
            }
            return n;
        }

        void remove(Comment c) {
            comments.remove(c._id);
            likes.values().removeIf(l -> l.comment == c);
        }

        /** The post as SimpleDynamicBean reads it, for the viewer me. */
        Map<String, Object> json(Post p, Store.User me) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", p._id);
            m.put("scope", p.scope);
            m.put("fuser_id", p.user._id);
            m.put("fuser_name", p.scope == 0 ? p.user.nick_name : anonymousId(p.user));
            m.put("fuser_head_url", p.scope == 0 ? p.user.head_url : "");
            m.put("content", p.content);
            List<Map<String, Object>> images = new ArrayList<>();
            for (String url : p.images) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("content", url);
                images.add(image);
            }
            m.put("images", images);
            m.put("audio_url", p.audio_url);
            m.put("audio_duration", p.audio_duration);
            m.put("country", p.country);
            m.put("province", p.province);
            m.put("city", p.city);
            m.put("region", p.region);
            m.put("detail_address", p.detail_address);
            m.put("create_time", p.time);
            m.put("last_update_time", p.time);
            m.put("like_count", likeCount(p, null));
            Like like = like(me, p, null);
            m.put("like_id", like == null ? 0 : like._id);
            m.put("comment_count", commentCount(p));
            return m;
        }

        /** The comment as DynamicCommentBean reads it, with its replies when it is a top-level one. */
        Map<String, Object> json(Comment c, Store.User me) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", c._id);
            m.put("f_tree_hole_id", c.post._id);
            m.put("f_tree_hole_comment_id", c.parent == null ? 0 : c.parent._id);
            m.put("scope", c.scope);
            m.put("fuser_id", c.user._id);
            m.put("fuser_name", c.scope == 0 ? c.user.nick_name : anonymousId(c.user));
            m.put("fuser_head_url", c.scope == 0 ? c.user.head_url : "");
            m.put("content", c.content);
            m.put("create_time", c.time);
            m.put("last_update_time", c.time);
            m.put("reply_to_fuser_id", c.replyToId);
            m.put("reply_to_fuser_name", c.replyToName);
            m.put("like_count", likeCount(null, c));
            Like like = like(me, null, c);
            m.put("like_id", like == null ? 0 : like._id);
            if (c.parent == null) {
                List<Map<String, Object>> replies = new ArrayList<>();
                for (Comment r : replies(c)) {
                    if (!hides(me, r.user)) {
                        replies.add(json(r, me));
                    }
                }
                m.put("comments", replies);
                m.put("comment_count", replies.size());
            }
            return m;
        }
    }

    static void register(ApiServer api) {
        Store store = api.store;
        CircleStore circle = new CircleStore();

        api.route("GET", "/api/v1/tree/hole/report/reason/list",
                call -> page(Options.values(Arrays.asList(REPORT_REASONS)), call));

        api.route("GET", "/api/v1/tree/hole/list", call -> {
            Store.User me = call.user;
            boolean follow = call.num("is_follow", 0) == 1;
            Store.User of = call.num("is_me", 0) == 1 ? me : call.str("u_id") == null ? null : store.user(call.num("u_id", 0));
            List<Map<String, Object>> list = new ArrayList<>();
            List<Post> posts = new ArrayList<>(circle.posts.values());
            for (int i = posts.size() - 1; i >= 0; i--) {
                Post p = posts.get(i);
                boolean shown;
                if (of != null) {
                    shown = p.user == of && (p.scope == 0 || of == me);
                } else if (follow) {
                    shown = p.scope == 0 && store.follow(me, p.user) != null;
                } else {
                    shown = true;
                }
                if (shown && !circle.hides(me, p.user)) {
                    list.add(circle.json(p, me));
                }
            }
            return page(list, call);
        });

        // A deleted post answers with no data: the app then shows its "post gone" view.
        api.route("GET", "/api/v1/tree/hole/{id}", call -> {
            Post p = circle.posts.get(call.num("id", 0));
            return p == null ? null : circle.json(p, call.user);
        });

        api.route("POST", "/api/v1/tree/hole", call -> {
            PostRequest request = call.body(PostRequest.class);
            if (request == null) {
                throw new ApiServer.Fail(1, "请输入帖子内容");
            }
            Post p = new Post();
            if (!empty(request.images)) {
                try {
                    for (JsonElement url : JsonParser.parseString(request.images).getAsJsonArray()) {
                        p.images.add(url.getAsString());
                    }
                } catch (RuntimeException e) {
                    throw new ApiServer.Fail(1, "图片格式错误");
                }
            }
            if (empty(request.content) && empty(request.audio_url) && p.images.isEmpty()) {
                throw new ApiServer.Fail(1, "请输入帖子内容");
            }
            p._id = circle.nextPost++;
            p.user = call.user;
            p.scope = request.scope == null ? 0 : request.scope;
            p.content = request.content;
            p.audio_url = request.audio_url;
            p.audio_duration = request.audio_duration == null ? 0 : request.audio_duration;
            p.country = request.country;
            p.province = request.province;
            p.city = request.city;
            p.region = request.region;
            p.detail_address = request.detail_address;
            p.time = Store.time(System.currentTimeMillis());
            circle.posts.put(p._id, p);
            return null;
        });

        api.route("DELETE", "/api/v1/tree/hole/{id}", call -> {
            Post p = circle.post(call.num("id", 0));
            if (p.user != call.user) {
                throw new ApiServer.Fail(1, "只能删除自己的帖子");
            }
            circle.posts.remove(p._id);
            for (Comment c : new ArrayList<>(circle.comments.values())) {
                if (c.post == p) {
                    circle.remove(c);
                }
            }
            circle.likes.values().removeIf(l -> l.post == p);
            return null;
        });

        api.route("POST", "/api/v1/tree/hole/like", call -> {
            Post post = call.str("f_tree_hole_id") == null ? null : circle.post(call.num("f_tree_hole_id", 0));
            Comment comment = call.str("f_tree_hole_comment_id") == null ? null
                    : circle.comment(call.num("f_tree_hole_comment_id", 0));
            if ((post == null) == (comment == null)) {
                throw new ApiServer.Fail(1, "请选择要点赞的帖子或评论");
            }
            if (circle.like(call.user, post, comment) != null) {
                throw new ApiServer.Fail(1, "已经赞过了");
            }
            Like like = new Like();
            like._id = circle.nextLike++;
            like.user = call.user;
            like.post = post;
            like.comment = comment;
            circle.likes.put(like._id, like);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("like_id", like._id);
            return result;
        });

        api.route("POST", "/api/v1/tree/hole/unlike", call -> {
            Like like = circle.likes.get(call.num("like_id", 0));
            if (like == null || like.user != call.user
                    || call.str("f_tree_hole_id") != null && (like.post == null || like.post._id != call.num("f_tree_hole_id", 0))
                    || call.str("f_tree_hole_comment_id") != null
                    && (like.comment == null || like.comment._id != call.num("f_tree_hole_comment_id", 0))) {
                throw new ApiServer.Fail(1, "还没有赞过");
            }
            circle.likes.remove(like._id);
            return null;
        });

        api.route("POST", "/api/v1/tree/hole/comment", call -> {
            Comment c = new Comment();
            if (call.str("f_tree_hole_comment_id") != null) {
                Comment target = circle.comment(call.num("f_tree_hole_comment_id", 0));
                c.parent = target.parent == null ? target : target.parent;
                c.post = target.post;
            } else {
                c.post = circle.post(call.num("f_tree_hole_id", 0));
            }
            c.content = call.str("content");
            if (empty(c.content)) {
                throw new ApiServer.Fail(1, "无法发布空内容");
            }
            if (call.str("reply_to_fuser_id") != null) {
                c.replyToId = store.user(call.num("reply_to_fuser_id", 0))._id;
                c.replyToName = call.str("reply_to_fuser_name");
            }
            c._id = circle.nextComment++;
            c.user = call.user;
            c.scope = call.num("scope", 0);
            c.time = Store.time(System.currentTimeMillis());
            circle.comments.put(c._id, c);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("_id", c._id);
            result.put("fuser_name", c.scope == 0 ? c.user.nick_name : circle.anonymousId(c.user));
            result.put("fuser_head_url", c.scope == 0 ? c.user.head_url : "");
            return result;
        });

        api.route("GET", "/api/v1/tree/hole/comment/list", call -> {
            Post p = circle.post(call.num("f_tree_hole_id", 0));
            List<Comment> tops = new ArrayList<>();
            for (Comment c : circle.comments.values()) {
                if (c.post == p && c.parent == null && !circle.hides(call.user, c.user)) {
                    tops.add(0, c);
                }
            }
            if (call.num("is_hot", 0) != 0) {
                // Most liked first, then most replied; the sort is stable, so newer first among equals.
                tops.sort((a, b) -> {
                    int byLikes = Integer.compare(circle.likeCount(null, b), circle.likeCount(null, a));
                    return byLikes != 0 ? byLikes : Integer.compare(circle.replies(b).size(), circle.replies(a).size());
                });
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Comment c : tops) {
                list.add(circle.json(c, call.user));
            }
            return page(list, call);
        });

        api.route("GET", "/api/v1/tree/hole/comment/{id}", call -> circle.json(circle.comment(call.num("id", 0)), call.user));

        api.route("DELETE", "/api/v1/tree/hole/comment/{id}", call -> {
            Comment c = circle.comment(call.num("id", 0));
            if (c.user != call.user) {
                throw new ApiServer.Fail(1, "只能删除自己的评论");
            }
            for (Comment reply : circle.replies(c)) {
                circle.remove(reply);
            }
            circle.remove(c);
            return null;
        });

        api.route("POST", "/api/v1/tree/hole/report", call -> {
            Map<String, Object> fields = new LinkedHashMap<>();
            Store.User about = store.user(call.num("fuser_reported_id", 0));
            if (call.str("f_tree_hole_id") != null) {
                fields.put("f_tree_hole_id", circle.post(call.num("f_tree_hole_id", 0))._id);
            }
            if (call.str("f_tree_hole_comment_id") != null) {
                fields.put("f_tree_hole_comment_id", circle.comment(call.num("f_tree_hole_comment_id", 0))._id);
            }
            fields.put("reason", call.need("reason"));
            store.reports.add(new Store.Note(call.user, about, fields));
            return null;
        });

        api.route("POST", "/api/v1/tree/hole/shield", call -> {
            Store.User other = store.user(call.num("fuser_shield_id", 0));
            if (other == call.user) {
                throw new ApiServer.Fail(1, "不能屏蔽自己");
            }
            circle.shielded.computeIfAbsent(call.user._id, k -> new HashSet<>()).add(other._id);
            return null;
        });

        api.route("PUT", "/api/v1/tree/hole/anonymous/id", call -> {
            String id = call.need("anonymous_id").trim();
            for (Map.Entry<Integer, String> e : circle.anonymousIds.entrySet()) {
                if (e.getValue().equals(id) && e.getKey() != call.user._id) {
                    throw new ApiServer.Fail(1, "该匿名ID已被使用");
                }
            }
            circle.anonymousIds.put(call.user._id, id);
            return null;
        });

        api.route("POST", "/api/v1/tree/hole/publish/me", call -> {
            Post p = call.str("f_tree_hole_id") == null ? null : circle.post(call.num("f_tree_hole_id", 0));
            Store.User to = call.str("to_fuser_id") != null ? store.user(call.num("to_fuser_id", 0))
                    : p != null ? p.user : null;
            if (to == null) {
                throw new ApiServer.Fail(1, "缺少参数 to_fuser_id");
            }
            if (to == call.user) {
                throw new ApiServer.Fail(1, "不能向自己公开身份");
            }
            // A system message (CustomAttachData type 30) that opens the revealing user's home page.
            ImApi.notify(store, to, 30, "「" + call.user.nick_name + "」想认识你，向你公开了身份", "查看TA的主页", call.user._id);
            return null;
        });

        api.route("GET", "/api/v1/tree/hole/qiniu/token", call -> UploadApi.token(api, call.user, "tree", call.str("suffix_name")));
    }

    static Map<String, Object> page(List<?> all, ApiServer.Call call) {
        return Store.page(all, call.num("page", 1), call.num("pageSize", 20));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
