/*
 * Builds the login service the way the app's Retrofit client does and runs it against a local
 * LectureServer. The server.url property is set to that server's address, so
 * AppConstants.serverUrl sends the call there instead of to the default host. Good credentials
 * return the member's details, and a wrong password returns a failure with its count and message.
 * The property is cleared after each test.
 */
package com.ds.mimacstudy.smartnplayer.data.api;

import static org.junit.Assert.assertEquals;

import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;

import org.junit.After;
import org.junit.Test;

import common.AppConstants;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.LectureServer;

/**
 * The app's login call, built as GomiRetrofitClient builds its service, against the server
 * stand-in that the server.url setting points the app's host at.
 */
public class LoginCallTest {

    @After
    public void clearSetting() {
        // The property is global to the JVM, so it must be cleared or later tests would be sent to
        // a server that is already closed.
        System.clearProperty(AppConstants.SERVER_URL_PROPERTY);
    }

    @Test
    public void loginAcceptsTheMemberAndRefusesAWrongPassword() throws Exception {
        // Port 0 lets the server pick a free port; try-with-resources closes it even when an
        // assertion fails.
        try (LectureServer server = new LectureServer(0)) {
            // The property must be set before serverUrl is called, since the base URL is fixed
            // when the Retrofit instance is built.
            System.setProperty(AppConstants.SERVER_URL_PROPERTY, server.url());
            GomiNetworkInterface api = new Retrofit.Builder()
                    .baseUrl(AppConstants.serverUrl("https://m.lecture.example/"))
                    .client(new OkHttpClient.Builder().followRedirects(false).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GomiNetworkInterface.class);

            ResLogin ok = api.login("", "", "", "", "", "", "", "", "", "student1", "pass1234",
                    "device-student1", "3.1.0", "13").execute().body();
            // result is the text "true", not a boolean, and the device id is echoed back.
            assertEquals("true", ok.result);
            assertEquals("김하늘", ok.mbrName);
            assertEquals("device-student1", ok.device_id);

            ResLogin wrong = api.login("", "", "", "", "", "", "", "", "", "student1", "wrong",
                    "device-student1", "3.1.0", "13").execute().body();
            assertEquals("false", wrong.result);
            // The first wrong password makes a failed count of 1.
            assertEquals(1, wrong.loginFailedCnt);
            assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", wrong.msg);
        }
    }
}
