/*
 * Builds the OkHttp clients and lazily created Retrofit services that call
 * AppConstants.SERVER_URL. Both clients turn off OkHttp's own redirects and let an interceptor
 * resend 301, 307 and 308 requests to the decoded Location. Both accept a host only if it passes a
 * suffix check and the platform's default verifier. The first client carries the app cookie jar
 * and backs two services, while the EUC-KR client backs a third.
 */
package com.ds.mimacstudy.smartnplayer.data.api

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import common.AppConstants
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import logging.Logger

object GomiRetrofitClient {

    /**
     * Interceptors run in the order added, so the logger sees the original request and the final
     * response after any redirect.
     */
    val okHttpClient: OkHttpClient =
        OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(
            30,
            TimeUnit.SECONDS
        )
            .addInterceptor(
                HttpLoggingInterceptor { message: String ->
                    Logger.v("ID-SERVER NEW :$message")
                }.apply { level = HttpLoggingInterceptor.Level.BODY }
            ).addInterceptor(object: Interceptor {
                // Redirects are followed here with a URL-decoded Location header.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val response = chain.proceed(chain.request())
                    // Only these three codes are handled, and other statuses such as 302 or 303
                    // are returned unchanged.
                    if (response.code == 307 || response.code == 301 || response.code == 308) {
                        val location = response.header("Location")
                        val decodedUrl = URLDecoder.decode(location, "UTF-8")
                        // newBuilder keeps the original method, headers and body, so a redirected
                        // POST is resent as a POST.
                        val newRequest =
                            request.newBuilder()
                                .url(decodedUrl!!)
                                .build()

                        response.close()
                        // This proceed goes on to later interceptors, not back through this one,
                        // so a second redirect response is returned as it is.
                        return chain.proceed(newRequest)
                    }
                    return response
                }
            })
            .followRedirects( false)
            .hostnameVerifier(object: HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?): Boolean {
                    // Both checks must pass: the suffix test ignores case, so
                    // CDN.Media-Service.example passes it, and the default verifier still checks
                    // the certificate names.
                    return hostname!!.endsWith("media-service.example", true) &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
            })
            .cookieJar(MiMacStudyApp.getCookieJar())
            .build()


    /**
     * Created on first access and then reused, and it shares okHttpClient with
     * getPlayerRetrofitService.
     */
    val getRetrofitService: GomiNetworkInterface by lazy {
        Retrofit.Builder()
            .baseUrl(AppConstants.SERVER_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GomiNetworkInterface::class.java)
    }

    val getPlayerRetrofitService: GomiPlayerNetworkInterface by lazy {
        Retrofit.Builder()
            .baseUrl(AppConstants.SERVER_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GomiPlayerNetworkInterface::class.java)
    }

    private val okHttpClientEucKr: OkHttpClient =  OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor { message: String ->
                    Logger.v("ID-SERVER NEW :$message")
                }.apply { level = HttpLoggingInterceptor.Level.BODY }
            ).addInterceptor(object: Interceptor {
                // Redirects are followed here with a URL-decoded Location header.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val response = chain.proceed(chain.request())
                    if (response.code == 307 || response.code == 301 || response.code == 308) {
                        val location = response.header("Location")
                        val decodedUrl = URLDecoder.decode(location, "UTF-8")
                        val newRequest =
                            request.newBuilder()
                                .url(decodedUrl!!)
                                .build()

                        response.close()
                        return chain.proceed(newRequest)
                    }
                    return response
                }
            }).addInterceptor(object : Interceptor {
                // Re-labels the response body as EUC-KR encoded JSON.
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Added last, so it runs innermost and also relabels the response fetched by
                    // the redirect interceptor.
                    val response = chain.proceed(chain.request())
                    val contentType = "application/json; charset=euc-kr".toMediaTypeOrNull()
                    // bytes() reads the whole body into memory and closes the original, and Gson
                    // then decodes the copy using the euc-kr charset.
                    val newBody = response.body!!.bytes().toResponseBody(contentType)
                    return response.newBuilder().body(newBody).build()
                }
            })
            .followRedirects( false)
            .hostnameVerifier(object: HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?): Boolean {
                    return hostname!!.endsWith("media-service.example", true) &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
            })
            .build()


    /**
     * Same base URL and interface as getRetrofitService, but it goes through okHttpClientEucKr.
     */
    val getRetrofitServiceEucKr: GomiNetworkInterface by lazy {
        Retrofit.Builder()
            .baseUrl(AppConstants.SERVER_URL)
            .client(okHttpClientEucKr)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GomiNetworkInterface::class.java)
    }
}
