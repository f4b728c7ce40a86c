package com.ds.mimacstudy.smartnplayer.data.api

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp
import dq.u_2
import eq.a_2
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import ka.c_2
import lp.d0_2
import lp.e0_2.Companion.toResponseBody
import lp.w_2
import lp.x_2.Companion.toMediaTypeOrNull
import lp.z_2
import va.b_2

object GomiRetrofitClient {

    private val okHttpClient: z_2 =
        z_2.a_2().readTimeout(30, TimeUnit.SECONDS).connectTimeout(
            30,
            TimeUnit.SECONDS
        )
            .addInterceptor(
                aq.a_2 { message: String ->
                    b_2.v("ID-SERVER NEW :$message")
                }.apply { level = aq.a_2.a_3.BODY }
            ).addInterceptor(object: w_2 {
                // Redirects are followed here with a URL-decoded Location header.
                override fun intercept(chain: w_2.a_2): d0_2 {
                    val request = chain.request()
                    val response = chain.proceed(chain.request())
                    // Only 301, 307 and 308 are followed; any other status, 302 included, is
                    // returned unchanged. This works because automatic following is switched off
                    // below. Just one hop is taken, so a second redirect comes back as is.
                    if (response.code == 307 || response.code == 301 || response.code == 308) {
                        val location = response.header("Location")
                        // The Location value is percent-decoded before use, e.g. ".../x%3Fid%3D1"
                        // becomes ".../x?id=1".
                        val decodedUrl = URLDecoder.decode(location, "UTF-8")
                        val newRequest =
                            request.newBuilder()
                                .url(decodedUrl!!)
                                .build()

                        return chain.proceed(newRequest)
                    }
                    return response
                }
            })
            .followRedirects( false)
            .hostnameVerifier(object: HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?): Boolean {
                    // Both checks must pass: the host must end with the suffix, compared
                    // case-insensitively, and the platform's default verifier must accept it for
                    // this session.
                    return hostname!!.endsWith("media-service.example", true) &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
            })
            .cookieJar(MiMacStudyApp.getCookieJar())
            .build()


    /**
     * Built on first access; both services share okHttpClient and its cookie jar.
     */
    val getRetrofitService: GomiNetworkInterface by lazy {
        u_2.b_2()
            .baseUrl(c_2.SERVER_URL)
            .client(okHttpClient)
            .addConverterFactory(a_2.create())
            .build()
            .create(GomiNetworkInterface::class.java)
    }

    val getPlayerRetrofitService: GomiPlayerNetworkInterface by lazy {
        u_2.b_2()
            .baseUrl(c_2.SERVER_URL)
            .client(okHttpClient)
            .addConverterFactory(a_2.create())
            .build()
            .create(GomiPlayerNetworkInterface::class.java)
    }

    /**
     * Same setup as okHttpClient plus a charset-relabeling interceptor, but with no cookie jar
     * set.
     */
    private val okHttpClientEucKr: z_2 =  z_2.a_2()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                aq.a_2 { message: String ->
                    b_2.v("ID-SERVER NEW :$message")
                }.apply { level = aq.a_2.a_3.BODY }
            ).addInterceptor(object: w_2 {
                // Redirects are followed here with a URL-decoded Location header.
                override fun intercept(chain: w_2.a_2): d0_2 {
                    val request = chain.request()
                    val response = chain.proceed(chain.request())
                    if (response.code == 307 || response.code == 301 || response.code == 308) {
                        val location = response.header("Location")
                        val decodedUrl = URLDecoder.decode(location, "UTF-8")
                        val newRequest =
                            request.newBuilder()
                                .url(decodedUrl!!)
                                .build()

                        return chain.proceed(newRequest)
                    }
                    return response
                }
            }).addInterceptor(object : w_2 {
                // Re-labels the response body as EUC-KR encoded JSON.
                override fun intercept(chain: w_2.a_2): d0_2 {
                    // The whole body is read into memory and rewrapped with the same bytes. Only
                    // the declared charset changes, so later readers decode it as EUC-KR.
                    val response = chain.proceed(chain.request())
                    val contentType = "application/json; charset=euc-kr".toMediaTypeOrNull()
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
     * Same base URL and interface as getRetrofitService, but response bodies are decoded as
     * EUC-KR.
     */
    val getRetrofitServiceEucKr: GomiNetworkInterface by lazy {
        u_2.b_2()
            .baseUrl(c_2.SERVER_URL)
            .client(okHttpClientEucKr)
            .addConverterFactory(a_2.create())
            .build()
            .create(GomiNetworkInterface::class.java)
    }
}
