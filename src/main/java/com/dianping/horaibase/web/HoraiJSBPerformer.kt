/*
 * Implements the Titans JavaScript-bridge operations declared by AbstractJSBPerformer, such as
 * user and city info, login and logout, share, pay, photo and image handling, voice playback and
 * fingerprint. Each operation gets a nullable typed callback delegate, and most also get a
 * nullable request model. Every override here has an empty body, so no operation does work and no
 * callback is ever invoked.
 */
package com.dianping.horaibase.web

import com.dianping.titans.js.IJSHandlerDelegate
import com.dianping.titansadapter.AbstractJSBPerformer
import com.dianping.titansmodel.TTBind
import com.dianping.titansmodel.TTChooseImage
import com.dianping.titansmodel.TTCityInfo
import com.dianping.titansmodel.TTDownloadImage
import com.dianping.titansmodel.TTFingerprint
import com.dianping.titansmodel.TTPay
import com.dianping.titansmodel.TTResult
import com.dianping.titansmodel.TTShare
import com.dianping.titansmodel.TTUploadPhoto
import com.dianping.titansmodel.TTUserInfo
import com.dianping.titansmodel.apimodel.BindTitans
import com.dianping.titansmodel.apimodel.ChooseImageTitans
import com.dianping.titansmodel.apimodel.DownloadImageTitans
import com.dianping.titansmodel.apimodel.GetFingerprintTitans
import com.dianping.titansmodel.apimodel.PayTitans
import com.dianping.titansmodel.apimodel.PlayVoiceTitans
import com.dianping.titansmodel.apimodel.PreviewImageTitans
import com.dianping.titansmodel.apimodel.ShareTitans
import com.dianping.titansmodel.apimodel.UploadPhotoTitans

/**
 * Holds no state; each handler sees its inputs only through its parameters.
 */
class HoraiJSBPerformer : AbstractJSBPerformer() {

    /**
     * Like getCityInfo, login and logout, this takes only a callback, and the delegate is never
     * called back with a TTUserInfo.
     */
    override fun getUserInfo(callback: IJSHandlerDelegate<TTUserInfo>?) {
    }

    override fun getCityInfo(callback: IJSHandlerDelegate<TTCityInfo>?) {
    }

    override fun bind(param: BindTitans?, callback: IJSHandlerDelegate<TTBind>?) {
    }

    override fun share(param: ShareTitans?, callback: IJSHandlerDelegate<TTShare>?) {
    }

    override fun logout(callback: IJSHandlerDelegate<TTResult>?) {
    }

    override fun login(callback: IJSHandlerDelegate<TTResult>?) {
    }

    /**
     * Request-carrying operations pair a *Titans parameter model with a callback typed to the
     * matching TT result; both may be null and neither is read.
     */
    override fun uploadPhoto(param: UploadPhotoTitans?, callback: IJSHandlerDelegate<TTUploadPhoto>?) {
    }

    override fun pay(param: PayTitans?, callback: IJSHandlerDelegate<TTPay>?) {
    }

    override fun previewImage(param: PreviewImageTitans?, callback: IJSHandlerDelegate<TTResult>?) {
    }

    override fun chooseImage(param: ChooseImageTitans?, callback: IJSHandlerDelegate<TTChooseImage>?) {
    }

    override fun downloadImage(param: DownloadImageTitans?, callback: IJSHandlerDelegate<TTDownloadImage>?) {
    }

    override fun playVoice(param: PlayVoiceTitans?, callback: IJSHandlerDelegate<TTResult>?) {
    }

    override fun getFingerprint(param: GetFingerprintTitans?, callback: IJSHandlerDelegate<TTFingerprint>?) {
    }
}
