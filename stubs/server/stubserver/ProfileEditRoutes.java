// Stand-in for the app's backend servers: the profile edit and space style endpoints (ProfileEditRoutes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Profile edit: photo upload (kept in "photoUploads"), free nick changes ("nickFree", else 100
 * credits), the whole-profile update, the city search over "cities", and the tags a user may
 * choose ("userTagChoices"). Space backgrounds:
 * "spaceTypes", "spaceStyles" (model 0 free, 1 bought with credits at price, 2 by a code in
 * "spaceCodes"), what each user owns in "spaceOwned"; applying one sets the user's "space".
 */
final class ProfileEditRoutes {
    private ProfileEditRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "profile2.json");
        // The photo wall's pictures go back to the server by their file ids.
        for (JsonElement e : s.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("photos")) {
                for (JsonElement p : user.getAsJsonArray("photos")) {
                    if (!p.getAsJsonObject().has("fid")) {
                        p.getAsJsonObject().addProperty("fid", p.getAsJsonObject().get("id").getAsString());
                    }
                }
            }
        }
        Routes.on(s, "/floor/photo/upload/ANDROID/2.1", r -> {
            if (Routes.userId(s, r) == 0) {
                return Routes.fail("请先登录");
            }
            JsonArray uploads = s.list("photoUploads");
            JsonObject photo = new JsonObject();
            photo.addProperty("id", 1000 + uploads.size());
            photo.addProperty("fid", "up" + (uploads.size() + 1));
            photo.addProperty("url", "/img/photo/up-" + (uploads.size() + 1) + ".png");
            uploads.add(photo);
            JsonObject o = Routes.merge(Routes.ok(), photo);
            o.remove("id");
            return o;
        });
        Routes.on(s, "/floor/account/nick/num/ANDROID/2.1", r -> {
            JsonObject free = Routes.find(s.list("nickFree"), "userID", Routes.userId(s, r));
            JsonObject o = Routes.ok();
            o.addProperty("num", free == null ? 0 : free.get("num").getAsInt());
            return o;
        });
        Routes.on(s, "/floor/account/nick/update/ANDROID/2.1", r -> {
            JsonObject user = Routes.find(s.list("users"), "userID", Routes.userId(s, r));
            if (user == null) {
                return Routes.fail("请先登录");
            }
            JsonObject free = Routes.find(s.list("nickFree"), "userID", Routes.userId(s, r));
            if (free != null && free.get("num").getAsInt() > 0) {
                free.addProperty("num", free.get("num").getAsInt() - 1);
            } else {
                long credits = user.has("credits") ? user.get("credits").getAsLong() : 0;
                if (credits < 100) {
                    return Routes.fail("葫芦不足，不能修改昵称");
                }
                user.addProperty("credits", credits - 100);
            }
            user.addProperty("nick", r.get("nick", ""));
            return Routes.ok();
        });
        Routes.on(s, "/floor/user/info/update/ANDROID/2.1", r -> update(s, r));
        Routes.on(s, "/floor/space/type/ANDROID/2.2", r -> {
            JsonObject o = Routes.ok();
            o.add("list", s.list("spaceTypes").deepCopy());
            return o;
        });
        Routes.on(s, "/floor/space/list/ANDROID/2.1", r -> {
            long me = Routes.userId(s, r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("spaceStyles")) {
                JsonObject style = e.getAsJsonObject();
                if (style.get("typeId").getAsLong() == r.getLong("type_id", 0)) {
                    JsonObject o = style.deepCopy();
                    o.addProperty("isuse", owns(s, me, style) ? 1 : 0);
                    list.add(o);
                }
            }
            JsonObject o = Routes.ok();
            o.add("list", list);
            JsonObject user = Routes.find(s.list("users"), "userID", me);
            if (user != null && user.has("space")) {
                o.add("spaceId", user.getAsJsonObject("space").get("id"));
            }
            return o;
        });
        Routes.on(s, "/floor/space/used/ANDROID/2.1", r -> {
            JsonObject user = Routes.find(s.list("users"), "userID", Routes.userId(s, r));
            JsonObject style = Routes.find(s.list("spaceStyles"), "id", r.getLong("id", 0));
            if (user == null || style == null || !owns(s, Routes.userId(s, r), style)) {
                return Routes.fail("还没有获得这个背景");
            }
            JsonObject space = new JsonObject();
            space.add("id", style.get("id"));
            space.add("imgurl", style.get("imgurl"));
            user.add("space", space);
            return Routes.ok();
        });
        Routes.on(s, "/floor/space/buy/ANDROID/2.1", r -> {
            JsonObject user = Routes.find(s.list("users"), "userID", Routes.userId(s, r));
            JsonObject style = Routes.find(s.list("spaceStyles"), "id", r.getLong("id", 0));
            if (user == null || style == null || style.get("model").getAsInt() != 1) {
                return Routes.fail("这个背景不能购买");
            }
            long credits = user.has("credits") ? user.get("credits").getAsLong() : 0;
            long price = style.get("price").getAsLong();
            if (credits < price) {
                return Routes.fail("葫芦不足，还差" + (price - credits) + "葫芦");
            }
            user.addProperty("credits", credits - price);
            own(s, Routes.userId(s, r), style);
            return Routes.ok();
        });
        Routes.on(s, "/floor/space/code/ANDROID/2.1", r -> {
            long me = Routes.userId(s, r);
            JsonObject style = Routes.find(s.list("spaceStyles"), "id", r.getLong("id", 0));
            if (me == 0 || style == null) {
                return Routes.fail("请先登录");
            }
            for (JsonElement e : s.list("spaceCodes")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("code").getAsString().equals(r.get("code", "")) && !c.get("used").getAsBoolean()
                        && c.get("styleId").getAsLong() == style.get("id").getAsLong()) {
                    c.addProperty("used", true);
                    own(s, me, style);
                    return Routes.ok();
                }
            }
            return Routes.fail("兑换码无效");
        });
        Routes.on(s, "/floor/user/tag/list/ANDROID/2.1", r -> {
            JsonObject o = Routes.ok();
            o.add("list", s.list("userTagChoices").deepCopy());
            return o;
        });
        Routes.on(s, "/floor/user/tag/set/ANDROID/2.1", r -> {
            JsonObject user = Routes.find(s.list("users"), "userID", Routes.userId(s, r));
            if (user == null) {
                return Routes.fail("请先登录");
            }
            JsonArray tags = new JsonArray();
            for (String id : r.get("tag_ids", "").split(",")) {
                JsonObject tag = id.isEmpty() ? null : Routes.find(s.list("userTagChoices"), "id", Long.parseLong(id));
                if (tag != null) {
                    tags.add(tag.deepCopy());
                }
            }
            user.add("tags", tags);
            return Routes.ok();
        });
        Routes.on(s, "/floor/search/city/ANDROID/2.1", r -> {
            String keyword = r.get("keyword", "");
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("city").getAsString().contains(keyword) || c.get("province").getAsString().contains(keyword)) {
                    JsonObject city = new JsonObject();
                    city.addProperty("name", c.get("city").getAsString());
                    city.add("province", c.get("province"));
                    city.add("cityId", c.get("cityId"));
                    found.add(city);
                }
            }
            return Routes.page(found, r, "citys");
        });
    }

    /**
     * Saves the whole profile. The nick is changed only through the nick endpoint, so a nick that
     * differs from the stored one is refused here.
     */
    private static JsonObject update(StubServer s, StubServer.Request r) {
        JsonObject user = Routes.find(s.list("users"), "userID", Routes.userId(s, r));
        if (user == null) {
            return Routes.fail("请先登录");
        }
        String nick = r.get("nick", "");
        if (!nick.isEmpty() && !nick.equals(user.get("nick").getAsString())) {
            return Routes.fail("昵称只能通过改名修改");
        }
        user.addProperty("gender", r.getInt("gender", user.has("gender") ? user.get("gender").getAsInt() : 2));
        user.addProperty("birthday", r.getLong("birthday", 0));
        if (!r.get("signature", "").isEmpty()) {
            user.addProperty("signature", r.get("signature", ""));
        }
        JsonObject city = Routes.find(s.list("cities"), "cityId", r.getLong("city_id", 0));
        if (city != null) {
            user.add("hometown", city.deepCopy());
        }
        if (!r.get("school", "").isEmpty()) {
            JsonObject school = new JsonObject();
            school.addProperty("name", r.get("school", ""));
            school.addProperty("time", r.getInt("school_enteryear", 0));
            user.add("schoolInfo", school);
        }
        JsonObject profession = new JsonObject();
        profession.addProperty("professionAspect", r.get("industry", ""));
        profession.addProperty("professionDetail", r.get("industry_detail", ""));
        profession.addProperty("company", r.get("company", ""));
        profession.addProperty("position", r.get("profession", ""));
        user.add("profession", profession);
        JsonArray places = new JsonArray();
        for (String place : r.get("been_location", "").split(",")) {
            if (!place.isEmpty()) {
                places.add(new JsonPrimitive(place));
            }
        }
        user.add("beenLocations", places);
        if (!r.get("images", "").isEmpty()) {
            JsonArray old = user.has("photos") ? user.getAsJsonArray("photos") : new JsonArray();
            JsonArray photos = new JsonArray();
            for (String fid : r.get("images", "").split(",")) {
                JsonObject photo = byFid(old, fid);
                if (photo == null) {
                    photo = byFid(s.list("photoUploads"), fid);
                }
                if (photo != null) {
                    photos.add(photo.deepCopy());
                }
            }
            user.add("photos", photos);
        }
        return Routes.ok();
    }

    /** Free styles belong to everyone; the others once bought or redeemed. */
    private static boolean owns(StubServer s, long userId, JsonObject style) {
        if (style.get("model").getAsInt() == 0) {
            return true;
        }
        for (JsonElement e : s.list("spaceOwned")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userID").getAsLong() == userId && o.get("styleId").getAsLong() == style.get("id").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    private static void own(StubServer s, long userId, JsonObject style) {
        JsonObject o = new JsonObject();
        o.addProperty("userID", userId);
        o.add("styleId", style.get("id"));
        s.list("spaceOwned").add(o);
    }

    private static JsonObject byFid(JsonArray photos, String fid) {
        for (JsonElement e : photos) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("fid") && p.get("fid").getAsString().equals(fid)) {
                return p;
            }
        }
        return null;
    }
}
