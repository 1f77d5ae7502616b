// Stand-in for the KNB/Titans web bridge's com.dianping.titansadapter.AbstractJSBPerformer: the
// app-side answers to the bridge calls a page can make.
package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;

public abstract class AbstractJSBPerformer {
    public abstract void getUserInfo(IJSHandlerDelegate<TTUserInfo> callback);

    public abstract void getCityInfo(IJSHandlerDelegate<TTCityInfo> callback);

    public abstract void bind(BindTitans param, IJSHandlerDelegate<TTBind> callback);

    public abstract void share(ShareTitans param, IJSHandlerDelegate<TTShare> callback);

    public abstract void logout(IJSHandlerDelegate<TTResult> callback);

    public abstract void login(IJSHandlerDelegate<TTResult> callback);

    public abstract void uploadPhoto(UploadPhotoTitans param, IJSHandlerDelegate<TTUploadPhoto> callback);

    public abstract void pay(PayTitans param, IJSHandlerDelegate<TTPay> callback);

    public abstract void previewImage(PreviewImageTitans param, IJSHandlerDelegate<TTResult> callback);

    public abstract void chooseImage(ChooseImageTitans param, IJSHandlerDelegate<TTChooseImage> callback);

    public abstract void downloadImage(DownloadImageTitans param, IJSHandlerDelegate<TTDownloadImage> callback);

    public abstract void playVoice(PlayVoiceTitans param, IJSHandlerDelegate<TTResult> callback);

    public abstract void getFingerprint(GetFingerprintTitans param, IJSHandlerDelegate<TTFingerprint> callback);
}
