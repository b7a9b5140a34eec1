/*
 * Checks LoginModel validation: an empty user id and an empty password are each refused with their
 * own first broken rule, while a filled pair validates.
 */
package com.solrelor.msdk.member.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginModelTest {

    @Test
    public void refusesAnEmptyUserIdOrPasswordWithItsOwnMessageAndPassesAFilledPair() {
        LoginModel noUser = new LoginModel("", "secret1");
        assertFalse(noUser.isValidated());
        assertEquals("请正确填写手机号或用户名", noUser.getFirstBrokenRule().getRule());

        LoginModel noPassword = new LoginModel("player01", "");
        assertFalse(noPassword.isValidated());
        assertEquals("请输入密码", noPassword.getFirstBrokenRule().getRule());

        assertTrue(new LoginModel("player01", "secret1").isValidated());
    }
}
