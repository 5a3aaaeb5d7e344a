/*
 * Checks that starting the host session updates the database and grants the super-admin role, and
 * that a second start adds nothing more. The test first undoes what the workbench's start already
 * did, stocks one card with a plain password, starts, stocks a card whose password is already a
 * hash, and starts again. It then checks the function row, the column width, both passwords and
 * the role grants.
 */
package com.veldanex.card;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.veldanex.card.uitest.Db;
import com.veldanex.server.common.HostSession;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.MD5Util;

/** The start runs the plug-in's doDBUpdate and buildSuperAdminRoleHaveAuth (Activator.CardBundleInfoService). */
class PluginStartTest {
    /**
     * Signed form of a password, stored for the second card so the test can see that a start
     * leaves an already hashed password unchanged.
     */
    private static final String HASH = MD5Util.sign("654321");

    @Test
    void startUpdatesDatabaseOnceAndGrantsSuperAdmin() {
        // undo what the workbench's own start did: no function 15, no super-admin grants, the narrow column
        Db.clear();
        DBUtil.update("DELETE FROM CFT_ROLE_FUNCTION WHERE ROLE_ID IN (SELECT ID FROM CFT_ROLE WHERE SUPER_ADMIN = '1')");
        DBUtil.update("DELETE FROM CFT_ROLE_FUNCTION WHERE FUNCTION_ID IN (SELECT ID FROM CFT_FUNCTION WHERE FUNC_INDEX = 15)");
        DBUtil.update("DELETE FROM CFT_FUNCTION WHERE FUNC_INDEX = 15");
        // Narrowing CARD_PWD back to 16 lets the later assertion see the start widen it to 32.
        DBUtil.update("ALTER TABLE CFT_CARD ALTER COLUMN CARD_PWD VARCHAR(16)");
        Db.card("9666601", null, "0", "1", "abc");

        HostSession.start();
        // Stocked between the two starts with a hashed password, so only the second start sees
        // this card.
        Db.card("9666602", null, "0", "1", HASH);
        HostSession.start(); // a second launch

        assertEquals(1, count("SELECT COUNT(*) FROM CFT_FUNCTION f JOIN CFT_MODULE m ON m.ID = f.MODULE_ID"
                + " WHERE f.FUNC_INDEX = 15 AND f.FUNC_NAME = '修改密码' AND m.MODULE_INDEX = 6 AND f.IS_DEL = '0'"));
        // Exactly one FUNC_INDEX 15 row after two starts shows the second start adds no duplicate.
        assertEquals(1, count("SELECT COUNT(*) FROM CFT_FUNCTION WHERE FUNC_INDEX = 15"));
        assertEquals(32, count("SELECT CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_NAME = 'CFT_CARD' AND COLUMN_NAME = 'CARD_PWD'"));
        // The plain password abc must be hashed exactly once over two starts, not hashed again by
        // the second one.
        assertEquals(MD5Util.sign("abc"), Db.value("SELECT CARD_PWD FROM CFT_CARD WHERE CARD_NUM = '9666601'"), "hashed once");
        assertEquals(HASH, Db.value("SELECT CARD_PWD FROM CFT_CARD WHERE CARD_NUM = '9666602'"), "a hash stays");
        // the super-admin role holds every CARD function, 15 included; the clerk's role gained nothing
        assertEquals(0, count("SELECT COUNT(*) FROM CFT_FUNCTION f JOIN CFT_MODULE m ON m.ID = f.MODULE_ID"
                + " WHERE m.MODULE_INDEX = 6 AND NOT EXISTS (SELECT 1 FROM CFT_ROLE_FUNCTION rf JOIN CFT_ROLE r"
                + " ON r.ID = rf.ROLE_ID WHERE r.SUPER_ADMIN = '1' AND rf.FUNCTION_ID = f.ID)"));
        assertEquals(0, count("SELECT COUNT(*) FROM CFT_ROLE_FUNCTION rf JOIN CFT_FUNCTION f ON f.ID = rf.FUNCTION_ID"
                + " JOIN CFT_ROLE r ON r.ID = rf.ROLE_ID WHERE r.SUPER_ADMIN = '0' AND f.FUNC_INDEX = 15"));
        Db.clear();
    }

    /**
     * Goes through Number because COUNT and CHARACTER_MAXIMUM_LENGTH may come back from the driver
     * as different numeric types.
     */
    private static int count(String sql) {
        return ((Number) Db.value(sql)).intValue();
    }
}
