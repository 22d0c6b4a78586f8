// Backend stand-in (not the app's real server): the small system templates that Bill/PostSysIFC hands out.
package com.drasatro.duck.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Icons, system categories, book templates ("formworks"), banks and system skins, in the shape of TIcon, TCategory,
 * TBook, TBank and SkinBean, each stamped with the time the stand-in started; a call gets the lists newer than the timestamps it sent.
 */
final class Templates {

    private Templates() {
    }

    static JsonObject create() {
        String ts = BackendStandIn.nextTimestamp();
        String date = BackendStandIn.now();
        JsonArray icons = new JsonArray();
        JsonArray categories = new JsonArray();
        JsonArray books = new JsonArray();
        JsonArray banks = new JsonArray();

        String[][] bookRows = {{"1", "日常账本", "#FFB74D"}, {"2", "旅行账本", "#4FC3F7"}};
        for (String[] b : bookRows) {
            JsonObject book = new JsonObject();
            book.addProperty("id", Long.parseLong(b[0]));
            book.addProperty("name", b[1]);
            book.addProperty("imgUrl", "");
            book.addProperty("themeColor", b[2]);
            book.addProperty("sort", Integer.parseInt(b[0]));
            book.addProperty("isEnable", 1);
            book.addProperty("createDate", date);
            book.addProperty("syncTimestamp", ts);
            books.add(book);
        }
        // name, attribute (1 expense, 2 income, as the app's categories), book template, colour
        String[][] categoryRows = {
                {"餐饮", "1", "1", "#FF8A65"}, {"交通", "1", "1", "#64B5F6"}, {"购物", "1", "1", "#BA68C8"},
                {"工资", "2", "1", "#81C784"}, {"住宿", "1", "2", "#A1887F"}, {"门票", "1", "2", "#4DB6AC"}};
        for (int i = 0; i < categoryRows.length; i++) {
            String[] c = categoryRows[i];
            long id = i + 1;
            JsonObject icon = new JsonObject();
            icon.addProperty("id", id);
            icon.addProperty("typeName", c[0]);
            icon.addProperty("iconUrl", "");
            icon.addProperty("type", 1);
            icon.addProperty("colorHex", c[3]);
            icon.addProperty("isEnable", 1);
            icon.addProperty("sort", i + 1);
            icon.addProperty("createDate", date);
            icon.addProperty("syncTimestamp", ts);
            icons.add(icon);
            JsonObject category = new JsonObject();
            category.addProperty("id", id);
            category.addProperty("name", c[0]);
            category.addProperty("colorHex", c[3]);
            category.addProperty("iconId", id);
            category.addProperty("sort", i + 1);
            category.addProperty("attribute", Integer.parseInt(c[1]));
            category.addProperty("formworkId", Integer.parseInt(c[2]));
            category.addProperty("isEnable", 1);
            category.addProperty("isChoose", 1);
            category.addProperty("createDate", date);
            category.addProperty("syncTimestamp", ts);
            categories.add(category);
        }
        String[][] bankRows = {{"中国银行", "zhongguoyinhang"}, {"招商银行", "zhaoshangyinhang"}};
        for (int i = 0; i < bankRows.length; i++) {
            long iconId = categoryRows.length + i + 1;
            JsonObject icon = new JsonObject();
            icon.addProperty("id", iconId);
            icon.addProperty("typeName", bankRows[i][0]);
            icon.addProperty("iconUrl", "");
            icon.addProperty("type", 2);
            icon.addProperty("colorHex", "E57373");
            icon.addProperty("isEnable", 1);
            icon.addProperty("sort", (int) iconId);
            icon.addProperty("bankId", i + 1);
            icon.addProperty("createDate", date);
            icon.addProperty("syncTimestamp", ts);
            icons.add(icon);
            JsonObject bank = new JsonObject();
            bank.addProperty("id", i + 1);
            bank.addProperty("name", bankRows[i][0]);
            bank.addProperty("iconId", iconId);
            bank.addProperty("pinYin", bankRows[i][1]);
            bank.addProperty("sort", i + 1);
            bank.addProperty("isCommon", 1);
            bank.addProperty("isEnable", 1);
            bank.addProperty("createDate", date);
            bank.addProperty("syncTimestamp", ts);
            banks.add(bank);
        }
        // Capital account icons, by the icon type each editor lists: 3 cash and savings cards, 4 credit, 5 top-up,
        // 6 investment, 7 borrowed, 8 lent ("储蓄卡" and "信用卡" open the bank list). Their colours are six hex digits
        // with no "#", as the account screens read them.
        String[][] capitalRows = {{"现金", "3"}, {"储蓄卡", "3"}, {"信用卡", "4"}, {"花呗", "4"}, {"饭卡", "5"},
                {"股票", "6"}, {"借入", "7"}, {"借出", "8"}};
        for (int i = 0; i < capitalRows.length; i++) {
            long iconId = categoryRows.length + bankRows.length + i + 1;
            JsonObject icon = new JsonObject();
            icon.addProperty("id", iconId);
            icon.addProperty("typeName", capitalRows[i][0]);
            icon.addProperty("iconUrl", "");
            icon.addProperty("type", Integer.parseInt(capitalRows[i][1]));
            icon.addProperty("colorHex", "FFB74D");
            icon.addProperty("isEnable", 1);
            icon.addProperty("sort", (int) iconId);
            icon.addProperty("createDate", date);
            icon.addProperty("syncTimestamp", ts);
            icons.add(icon);
        }
        JsonObject all = new JsonObject();
        all.add("iconList", icons);
        all.add("sysCategoryList", categories);
        all.add("formworkList", books);
        all.add("bankList", banks);
        // localId, name, flags (1 VIP only), colours: light, dark, heatmap, heatmap text (the shape of SkinBean)
        String[][] skinRows = {{"101", "薄荷", "0", "FF4DB6AC,FF00897B,FF26A69A,FF004D40"},
                {"102", "樱花", "1", "FFF48FB1,FFD81B60,FFEC407A,FF880E4F"}};
        JsonArray skins = new JsonArray();
        for (int i = 0; i < skinRows.length; i++) {
            JsonObject skin = new JsonObject();
            skin.addProperty("localId", skinRows[i][0]);
            skin.addProperty("name", skinRows[i][1]);
            skin.addProperty("flags", Integer.parseInt(skinRows[i][2]));
            skin.addProperty("colors", skinRows[i][3]);
            skin.addProperty("nightMode", 1);
            skin.addProperty("bgType", 0);
            skin.addProperty("bgValue", "");
            skin.addProperty("cardColor", "");
            skin.addProperty("groupName", "1#DUCK#官方主题");
            skin.addProperty("sort", i + 1);
            skin.addProperty("isEnable", 1);
            skin.addProperty("createDate", date);
            skin.addProperty("syncTimestamp", ts);
            skins.add(skin);
        }
        all.add("sysSkinBeanList", skins);
        return all;
    }

    /** IBCParams: one timestamp per list; each list holds its rows newer than that. */
    static JsonObject since(JsonObject all, JsonObject params) {
        JsonObject result = new JsonObject();
        result.add("iconList", newer(all.getAsJsonArray("iconList"), BackendStandIn.Json.str(params, "iconTimestamp")));
        result.add("sysCategoryList", newer(all.getAsJsonArray("sysCategoryList"), BackendStandIn.Json.str(params, "sysCategoryTimestamp")));
        result.add("formworkList", newer(all.getAsJsonArray("formworkList"), BackendStandIn.Json.str(params, "formworkTimestamp")));
        result.add("bankList", newer(all.getAsJsonArray("bankList"), BackendStandIn.Json.str(params, "bankTimestamp")));
        result.add("sysSkinBeanList", newer(all.getAsJsonArray("sysSkinBeanList"), BackendStandIn.Json.str(params, "sysSkinBeanTimestamp")));
        return result;
    }

    private static JsonArray newer(JsonArray rows, String since) {
        JsonArray result = new JsonArray();
        for (JsonElement row : rows) {
            if (since.isEmpty() || BackendStandIn.Json.str(row.getAsJsonObject(), "syncTimestamp").compareTo(since) > 0) {
                result.add(row);
            }
        }
        return result;
    }
}
