package com.zennomex.hrms.presenter;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    private BackendServer server;
    private boolean success;
    private Integer errorCode;
    private String[] errorArgs;

    private final ILoginListener listener = new ILoginListener() {
        @Override
        public void loginSuccess() {
            success = true;
        }

        @Override
        public void loginError(int code, String... args) {
            errorCode = code;
            errorArgs = args;
        }
    };

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String user, String password) throws Exception {
        new LoginPresenter(listener).Login(user, password, "validCode");
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return success || errorCode != null;
            }
        });
    }

    @Test
    public void rightPasswordLogsInAndKeepsTheSession() throws Exception {
        login("13800000001", "123456");

        assertTrue(success);
        assertFalse(SharedPreferenceUtils.getToken().isEmpty());
        assertEquals("10001", SharedPreferenceUtils.getUserId());
        assertEquals("13800000001", SharedPreferenceUtils.getSavedLoginUserAcount());
        assertEquals("张三", SharedPreferenceUtils.getSaveUserName());
        assertTrue(SharedPreferenceUtils.getRongYunToken().startsWith("13800000001:"));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
        login("13800000001", "654321");
        assertEquals(LoginPresenter.CODE_INVALID_GRANT, (int) errorCode);
        assertEquals("", SharedPreferenceUtils.getToken());

        errorCode = null;
        login("13900000000", "123456");
        assertEquals(LoginPresenter.CODE_SERVER_ERROR, (int) errorCode);
        assertEquals("账号不存在", errorArgs[0]);
    }

    @Test
    public void forbiddenDeviceIsReported() throws Exception {
        login("13800000003", "123456");
        assertEquals(LoginPresenter.CODE_DEVICE_N, (int) errorCode);
        assertFalse(success);
    }

    @Test
    public void maintenanceStopsTheLogin() throws Exception {
        server.setMaintaining(true);
        login("13800000001", "123456");
        assertEquals(LoginPresenter.CODE_MAINTAIN, (int) errorCode);
        assertFalse(success);
    }
}
