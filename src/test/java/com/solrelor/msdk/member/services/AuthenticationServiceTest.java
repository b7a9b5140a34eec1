/*
 * Robolectric tests of IAuthenticationService.Login against a StubServer. The login helper sends
 * the request through the service taken from WorkContext and blocks with waitFor until Reply has
 * stored a code. Each test can then read the code, message and result, and inspect the account
 * state that WorkContext and IAccountPersister hold afterwards.
 */
package com.solrelor.msdk.member.services;

import static org.junit.Assert.assertEquals;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.AccountType;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.stubs.server.StubServer;
import com.solrelor.msdk.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {

    private static class Reply implements IResponse<LoginResult> {
        /**
         * The code is a boxed Integer so that null means no reply yet; a primitive would start at
         * 0 and look like a real code.
         */
        Integer code;
        String message;
        LoginResult result;

        @Override
        public void onResponse(int code, String message, LoginResult result) {
            this.code = code;
            this.message = message;
            this.result = result;
        }
    }

    private Reply login(String userId, String password) throws Exception {
        final Reply reply = new Reply();
        WorkContext.getInstance().getService(IAuthenticationService.class).Login(userId, password, reply);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.code != null;
            }
        });
        return reply;
    }

    @Test
    public void aKnownUserLogsInAndIsPersisted() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("authuser01", "secret01", "13800000401", true);
        TestSupport.startGame();

        Reply reply = login("authuser01", "secret01");

        // 102 is the success code. The logged identity's token must map back to the user on the
        // server.
        assertEquals(102, (int) reply.code);
        IIdentity logged = WorkContext.getInstance().getLoggedAccount();
        assertEquals("authuser01", logged.getUserId());
        assertEquals("authuser01", server.tokenUser(logged.getLoginToken()));
        // The same member identity, with the same token, must be persisted as the last logged
        // account.
        IIdentity persisted = WorkContext.getInstance().getService(IAccountPersister.class).getLastLoggedAccount();
        assertEquals(AccountType.Member, persisted.getAccountType());
        assertEquals("authuser01", persisted.getUserId());
        assertEquals(logged.getLoginToken(), persisted.getLoginToken());
    }

    @Test
    public void aWrongPasswordGets103WithTheServersMessage() throws Exception {
        StubServer server = TestSupport.reset();
        server.addAccount("authuser02", "secret02", "13800000402", false);
        TestSupport.startGame();

        Reply reply = login("authuser02", "wrong02");

        // A wrong password gives 103 along with the server's own message text.
        assertEquals(103, (int) reply.code);
        assertEquals("密码错误", reply.message);
        // After the failed attempt, the logged account is still of the Guest type.
        assertEquals(AccountType.Guest, WorkContext.getInstance().getLoggedAccount().getAccountType());
    }
}
