/*
 * Downloads an APK from a URL into the app's cache directory while a horizontal progress dialog is
 * shown, then opens the system installer on it. downloadFile builds the dialog, removes any old
 * file at the target path and passes an AsyncHttpClient range-file handler the target file. That
 * handler's callbacks close the dialog, relax file permissions with chmod and launch the install
 * intent. The progressDialog field is shared between downloadFile and those callbacks.
 */
package org.cocos2dx.lua.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.File;
import java.io.IOException;

public final class DownloadFile {
    private Context context;
    private ProgressDialog progressDialog = null;

    public DownloadFile(Context context) {
        this.context = context;
    }

    /**
     * 关闭进度框
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void downloadFile(String downUrl, final boolean isUploadFromBreak) {
        // Example: with cache dir /data/data/pkg/cache and package pkg, the target is
        // /data/data/pkg/cache/pkg.apk.
        final String filePath = context.getCacheDir().getAbsolutePath() + "/" + context.getPackageName() + ".apk";

        //显示下载进度
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("更新");
        progressDialog.setMessage("下载");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        File apkFile = new File(filePath);
        // Removing the old file makes the handler write a fresh file instead of continuing an
        // earlier one.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        RangeFileAsyncHttpResponseHandler rangeFileAsyncHttpResponseHandler = new RangeFileAsyncHttpResponseHandler(apkFile) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dismissProgressDialog();
                String command = "chmod 644 " + filePath;
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(command);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String folderPath = getFolderPath(filePath);
                String folderCommand = "chmod 711 " + folderPath;
                try {
                    runtime.exec(folderCommand);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    install(apkFile);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
                dismissProgressDialog();
            }

            @Override
            public void updateRequestHeaders(HttpUriRequest request) {
                // The parent adds its Range header only when resuming is allowed; otherwise the
                // request goes out unchanged and the whole file is fetched.
                if (isUploadFromBreak) {
                    super.updateRequestHeaders(request);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Example: 2,500,000 of 10,000,000 bytes gives 0.25 * 100 = 25 percent.
                progressDialog.setProgress((int) (bytesWritten * 1.0 / totalSize * 100));
            }

        };
        AsyncHttpClient client = new AsyncHttpClient();
        // Up to 5 retries, with a 5000 ms timeout per request.
        client.setMaxRetriesAndTimeout(5, 5000);
        client.get(downUrl, rangeFileAsyncHttpResponseHandler);
    }

    private String getFolderPath(String filePath) {
        String folderPath = filePath;
        // Example: "/a/b/c.apk" gives "/a/b"; a path without a slash is returned unchanged.
        int slashIndex = filePath.lastIndexOf("/");
        if (slashIndex != -1) {
            folderPath = filePath.substring(0, slashIndex);
        }
        return folderPath;
    }

    /**
     * 安装应用
     *
     * @param file 下载好的apk文件
     */
    private void install(File file) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInstall(file);
        } else {
            startInstall(file);
        }
    }

    private void startInstall(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Chosen by the device SDK. Below N the file URI is used with FLAG_ACTIVITY_NEW_TASK. From
        // N on, a content URI comes from FileProvider under the authority package name +
        // ".cxxprovider". getUriForFile requires a provider registered under that authority whose
        // paths cover the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);//参数二:file就是下载好的apk文件
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String packagePath = context.getPackageName() + ".cxxprovider";
            uri = FileProvider.getUriForFile(context, packagePath, file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
