/*
 * Calls outside OAuth and text-analysis endpoints through a service built with false passed to
 * HttpHelper, supplying the full endpoint address and the credentials on every call. Every method
 * returns null when its call throws, with no toast or logging.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.WXOauth
import com.drasatro.duck.data.model.WXUserInfo
import com.drasatro.duck.feature.annual.BDClient
import com.drasatro.duck.feature.annual.BDParams
import com.drasatro.duck.feature.annual.BDResult
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper

object HttpThirdParty {

    private fun service() = HttpHelper.getService(ApiService2::class.java, false)

    suspend fun wxOauthInfo(code: String): WXOauth? {
        try {
            // Exchanges the given code for a token using the authorization_code grant.
            return service().wxOauthInfo("https://api.weixin.qq.com/sns/oauth2/access_token?",
                    "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, "authorization_code")
        } catch (e: Exception) {
        }
        return null
    }

    suspend fun wxUserInfo(token: String, openId: String): WXUserInfo? {
        try {
            // Passes token and openId through unchecked, so an empty or stale token only shows up
            // as a null result.
            return service().wxUserInfo("https://api.weixin.qq.com/sns/userinfo?", token, openId)
        } catch (e: Exception) {
        }
        return null
    }

    suspend fun bdOauthInfo(): BDClient? {
        try {
            // The client_credentials grant needs only the app's own keys and no user input.
            return service().bdOauthInfo("https://aip.baidubce.com/oauth/2.0/token?",
                    "client_credentials", "YOUR_BD_API_KEY", "YOUR_BD_SECRET_KEY")
        } catch (e: Exception) {
        }
        return null
    }

    suspend fun bdRpc(text: String, token: String): BDResult? {
        try {
            // Sends the text wrapped in BDParams with UTF-8 declared as its charset, authenticated
            // by the passed token.
            return service().bdRpc("https://aip.baidubce.com/rpc/2.0/nlp/v1/lexer?",
                    token, "UTF-8", BDParams(text))
        } catch (e: Exception) {
        }
        return null
    }
}
