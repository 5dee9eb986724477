/*
 * Uploads local files to Alibaba Cloud OSS for the current user and returns a URL built from the
 * image domain and the object key. The single shared instance creates its OSSClient lazily in
 * init(), fetching the bucket, image domain and endpoint from the backend with the user's token.
 * Until that succeeds, uploadFile returns null, and the next call tries init again. The client's
 * credential provider fetches the same config again to get temporary credentials. Both fetches use
 * execute(), so they block the calling thread.
 */
package com.hq.tutor.uploader;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.hq.tutor.App;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.BaseResponse;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.uploader.network.AliyunFileConfig;
import com.hq.tutor.uploader.network.AliyunFileService;

import retrofit2.Call;
import retrofit2.Response;

public class AliyunFileManager {
    private static final String AVATAR_OBJECT = "avatar/";
    private static final String TEMP_OBJECT = "temp/";
    private static AliyunFileManager sAliyunFileManager = new AliyunFileManager();
    /**
     * Stays null until a config with a non-empty endpoint has been fetched, and uploads are
     * refused while it is null.
     */
    private OSSClient mOSSClient;
    private String mBucket;
    private String mImageDomain;
    public static AliyunFileManager get() {
        return sAliyunFileManager;
    }

    /**
     * Synchronized so that concurrent first uploads create only one client. Without a token it
     * returns with the client still null.
     */
    private synchronized void init() {
        if (mOSSClient != null) {
            return;
        }
        if (TextUtils.isEmpty(CurrentUserInfo.get().token)) {
            return;
        }
        Call<BaseResponse<AliyunFileConfig>> call = RetrofitServiceManager.getInstance().create(AliyunFileService.class).getAliyunOssConfig(CurrentUserInfo.get().token);
        try {
            Response<BaseResponse<AliyunFileConfig>> response = call.execute();
            if (response != null && response.body() != null) {
                AliyunFileConfig fileConfig = response.body().body;
                mBucket = fileConfig.bucket;
                mImageDomain = fileConfig.imageDomain;
                // With an empty endpoint no client is made, so the next uploadFile fetches the
                // config again.
                if (fileConfig != null && !TextUtils.isEmpty(fileConfig.endpoint)) {
                    mOSSClient = new OSSClient(App.sApp.getApplicationContext(), fileConfig.endpoint, new OSSCredentialProviderImpl(), initOSSConfiguration());

                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so the client stays null and the caller gets null from
            // uploadFile.
            e.printStackTrace();
        }
    }

    private String getUploadObject(String path, boolean isAvatar) {
        if (TextUtils.isEmpty(CurrentUserInfo.get().userId)) {
            return null;
        }
        String objectPath;
        if (isAvatar) {
            // The key is built from the user id and the current milliseconds, and the local path
            // is only logged. For example, user "42" at time 1234 gives "avatar/42_1234".
            objectPath = AVATAR_OBJECT + CurrentUserInfo.get().userId + "_" + System.currentTimeMillis();
        } else {
            objectPath = TEMP_OBJECT + CurrentUserInfo.get().userId + "_" + System.currentTimeMillis();

        }
        Log.d("FileUploadManager", "path:" + path + ";objectPath:" + objectPath);
        return objectPath;
    }

    /**
     * The OSS SDK calls this when it needs credentials. Each call fetches fresh temporary keys
     * from the backend with the current user's token.
     */
    private static class OSSCredentialProviderImpl extends OSSFederationCredentialProvider {

        @Override
        public OSSFederationToken getFederationToken() throws ClientException {
            Call<BaseResponse<AliyunFileConfig>> call = RetrofitServiceManager.getInstance().create(AliyunFileService.class).getAliyunOssConfig(CurrentUserInfo.get().token);
            Response<BaseResponse<AliyunFileConfig>> response = null;
            try {
                response = call.execute();
                if (response != null && response.body() != null) {
                    AliyunFileConfig fileConfig = response.body().body;
                    return new OSSFederationToken(fileConfig.accessKeyId, fileConfig.accessKeySecret, fileConfig.securityToken, fileConfig.expiration);
                }
            } catch (Exception e) {
                // Network or parsing failures are wrapped in ClientException, which is the type
                // the SDK expects from this method.
                throw new ClientException(e);
            }
            // Reached when the response or its body is null, so the SDK sees a failure rather than
            // null credentials.
            throw new ClientException("no OSS token in the answer");
        }
    }

    private ClientConfiguration initOSSConfiguration() {
        // Turns on OSS SDK logging each time a client is configured.
        OSSLog.enableLog();

        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are 15 seconds each. There are at most 5 concurrent
        // requests and 2 retries after an error.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        conf.setHttpDnsEnable(false);
        return conf;
    }

    /**
     * Returns the public URL of the uploaded object, or null when the client, the user id or the
     * upload is unavailable.
     */
    public String uploadFile(String path, boolean isAvatar) {
        HQLog.log("AliyunFileManager:uploadFile:" + path);
        init();
        if (mOSSClient == null) {
            return null;
        }
        String uploadObject = getUploadObject(path, isAvatar);
        if (uploadObject == null) {
            return null;
        }
        PutObjectRequest put = new PutObjectRequest(mBucket, uploadObject, path);
        try {
            mOSSClient.putObject(put);
            // The image domain is joined directly to the key with no separator added between them.
            return mImageDomain + uploadObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
