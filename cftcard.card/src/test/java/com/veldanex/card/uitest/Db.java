package com.veldanex.card.uitest;

import com.veldanex.server.util.DBUtil;

/** Test data in the (fresh) test database. */
public final class Db {

    private Db() {
    }

    /** Removes every card, account and product, and the members' cards. */
    public static void clear() {
        DBUtil.update("DELETE FROM CFT_ACCOUNT");
        DBUtil.update("DELETE FROM CFT_CARD");
        DBUtil.update("DELETE FROM CFT_CARD_PRODUCTION");
        DBUtil.update("UPDATE CFT_CUSTOMER SET CARD_NUM = NULL");
    }

    /** A product of the seeded plan; returns its id. */
    public static String product(String name, String digit) {
        DBUtil.update("INSERT INTO CFT_CARD_PRODUCTION (NAME, PLAN_ID, CARD_NUM_DIGIT) VALUES (?, (SELECT MIN(ID) FROM CFT_PLAN), ?)",
                name, digit);
        return DBUtil.str(DBUtil.queryValue("SELECT MAX(ID) FROM CFT_CARD_PRODUCTION"));
    }

    /** A 虚拟卡 (type 1) card for use 1, expiring 2099-12-31. */
    public static void card(String num, String productId, String status, String signFlag, String pwd) {
        DBUtil.update("INSERT INTO CFT_CARD (CARD_NUM, PRODUCTION_CODE, MEDIA_TYPE_ID, USE_TYPE_ID, CARD_STATUS, SIGN_FLAG,"
                + " EXPIRE_DATE, LAST_UPDATE_DATE, CARD_PWD) VALUES (?, ?, '1', '1', ?, ?, '2099-12-31', '2026-01-01 00:00:00', ?)",
                num, productId, status, signFlag, pwd);
    }

    public static Object value(String sql, Object... params) {
        return DBUtil.queryValue(sql, params);
    }
}
