/*
 * Builds a device's authorization record in three steps. It reads the manufacturer code, special
 * number and MAC from DeviceConfiguration, then makes sure a certificate file exists in the app's
 * data directory, requesting one from the auth server when it is absent. Finally it asks
 * MachineAuthorizeNative for the bbNO held in that certificate. The server request is a JSON
 * template filled with the MAC, the manufacturer and a client id, encrypted with an AES key
 * derived from a fresh immediate key and timestamp, and posted with those values in headers. init
 * must set the Context before getAuthObject runs, since every path lookup uses it.
 */
package com.ralrinia.tms.authorize.intface;

import android.content.Context;
import android.util.Log;

import com.zalverex.configuration.DeviceConfiguration;
import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.tool.AuthorizeConstance;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;
import com.valdafen.service.core.authorize.MachineAuthorizeNative;
import com.valdafen.service.core.authorize.RequestEncryptNative;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DefaultAuthNativeImp  implements IAuthNative{
    private Context mContext;
    private static String TAG = "DefaultAuthNativeImp";
    /**
     * Set on each server request from that request's immediate key and timestamp.
     * requestBabaoServer reads it to encrypt the body, so both must use the key of the same
     * request.
     */
    private String  aeskey;

    private static DefaultAuthNativeImp  defaultAuthNativeImp;

    private DefaultAuthNativeImp() {
    }

    /**
     * A synchronized lazy singleton, shared by AuthTask and DefaultBehaviorImp.
     */
    public static synchronized DefaultAuthNativeImp getInstance() {
        if (defaultAuthNativeImp == null){
            defaultAuthNativeImp = new DefaultAuthNativeImp();
        }
        return defaultAuthNativeImp;
    }

    /**
     * A template with #mac#, #fac# and #clid# placeholders. #fac# is unquoted, so the manufacturer
     * code goes out as a JSON number.
     */
    private String getTermAuthRequestJson = "{\"ns\":\"UserManage\",\"nm\":\"GetTermAuth\",\"op\":0,\"bd\":{\"mac\":\"#mac#\",\"fac\":#fac#,\"cid\":\"#clid#\"}}";
    @Override
    public synchronized  AuthObject getAuthObject() {
        AuthObject authObject = getAuthObjInfo();

        if (fileIsExists()) {
            Log.i(TAG, " set native auth info ");
        } else {
            Log.i(TAG, "native auth info is null,download auth from server");
            downloadCertificate(authObject);
        }
        String bbNo = MachineAuthorizeNative.getBBNumer(AuthorizeTool.getCertifiationPath(mContext));
        System.out.println("======MachineAuthorizeNative=====bbNo=======" +  bbNo);
        authObject.setBbNO(bbNo);
        return authObject;
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        //加载so文件
        AuthorizeTool.loadSO(AuthorizeConstance.LOAD_SO_FILE__NAME);

    }

    /**
     * If a certificate exists and is valid for this product and manufacturer, its bbNO is taken
     * directly; otherwise a new certificate is requested from the server.
     */
    private void downloadCertificate(AuthObject authObject){
        if(fileIsExists() && MachineAuthorizeNative.isMachineAuthorize(AuthorizeTool.getCertifiationPath(mContext), AuthorizeConstance.PRODUCT,authObject.getFacturer())){
            authObject.setBbNO(MachineAuthorizeNative.getBBNumer(AuthorizeTool.getCertifiationPath(mContext)));
        }else{
            Log.i("DefaultTvDeviceInfo","start-----------downloadCertificate");
            this.authorizeMachineFromServer(authObject);
        }

    }

    /**
     * Returns 1 when the certificate was generated, -1 when the MAC is null, AUTHRIZEFAIED (-3)
     * when generation failed, and SERVERANOMALY (-2) on a nonzero err or on any exception.
     */
    private int authorizeMachineFromServer(AuthObject authObject) {
        String mac = authObject.getMac();

        String immediateKey = RequestEncryptNative.generateImmediatelyKey();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp and immediate key go into the Tcip header and into
        // generateCertificate along with aeskey, so all three must come from this one call.
        this.aeskey = RequestEncryptNative.generateAesKey(immediateKey, timestamp);

        if (mac == null) {
            return -1;
        } else {
            MachineAuthorizeNative.setMac(mac);
            String clientId = MachineAuthorizeNative.computerClientId(AuthorizeConstance.PRODUCT, authObject.getFacturer());

            getTermAuthRequestJson = getTermAuthRequestJson.replaceAll("#mac#", mac);
            getTermAuthRequestJson = getTermAuthRequestJson.replaceAll("#fac#", authObject.getFacturer());
            getTermAuthRequestJson = getTermAuthRequestJson.replaceAll("#clid#", clientId);

            try {
                Log.i("DefaultTvDeviceInfo","request----"+getTermAuthRequestJson+"---");
                // The Tcip header is SUCCESS_0_timestamp_immediateKey, so a timestamp T and key K
                // give "0_0_T_K". Ttag joins the special number with a fixed suffix.
                String jsonresult = this.requestBabaoServer(getTermAuthRequestJson, AuthorizeConstance.SUCCESS + "_0_" + timestamp + "_" + immediateKey, authObject.getSpecialNumber() + "_" + "0.0.3490.1_1");
                JSONObject result = new JSONObject(jsonresult);
                Log.i("DefaultTvDeviceInfo","requestBabaoServer---result--"+result.toString());
                int error = result.getInt("err");
                Log.i("DefaultTvDeviceInfo","requestBabaoServer---error--"+error+"---"+System.currentTimeMillis());
                if (error == 0) {
                    JSONObject resultBD = result.getJSONObject("bd");
                    // generateCertificate gets ds together with this request's timestamp,
                    // immediate key and aeskey, and writes into the certificate directory.
                    String ds = resultBD.getString("ds");
                    boolean gcertificateResult = MachineAuthorizeNative.generateCertificate(ds, AuthorizeTool.getCertifiationPath(mContext), timestamp, immediateKey,aeskey, AuthorizeConstance.PRODUCT, authObject.getFacturer());

                    return gcertificateResult ? 1 : AuthorizeConstance.AUTHRIZEFAIED;
                } else {
                    return AuthorizeConstance.SERVERANOMALY;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return  AuthorizeConstance.SERVERANOMALY;
            }
        }
    }

    private String requestBabaoServer(String json,String tCip,String tTag) throws Exception {

        // A plain POST with 60-second connect and read timeouts. The body is the encrypted JSON,
        // and the response lines are joined with no separators.
        HttpURLConnection httpUrl = (HttpURLConnection) new URL(AuthorizeConstance.AUTH_URL).openConnection();

        httpUrl.setDoOutput(true);
        httpUrl.setRequestMethod("POST");
        httpUrl.setRequestProperty("Accept",  "json");
        httpUrl.setRequestProperty("Tcip",  tCip);
        httpUrl.setRequestProperty("Ttag",  tTag);
        httpUrl.setConnectTimeout(60000);
        httpUrl.setReadTimeout(60000);

        Log.d(TAG,"===========================================");
        Log.d(TAG,"json:"+json);
        String mimi = RequestEncryptNative.encryptRequestData(json,  aeskey );
        Log.d(TAG,"mimi:"+mimi);
        Log.d(TAG,"===========================================");
        // The body is written and the stream closed before connect and getInputStream send the
        // request and read the reply. An error status makes getInputStream throw, and the caller
        // turns that into SERVERANOMALY.
        httpUrl.getOutputStream().write(mimi.getBytes());
        httpUrl.getOutputStream().flush();
        httpUrl.getOutputStream().close();

        httpUrl.connect();
        BufferedReader br = new BufferedReader(new InputStreamReader(httpUrl.getInputStream()));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String line = br.readLine();
            if (line == null) {
                break;
            }
            sb.append(line);
        }
        br.close();
        httpUrl.disconnect();
        return sb.toString();
    }

    private boolean fileIsExists(){
        // Checks only that the file exists; its contents are not examined here.
        File f = new File(AuthorizeTool.getCertifiationPath(mContext)+"/babao.lic");
        return f.exists();
    }

    private AuthObject getAuthObjInfo() {
        AuthObject authObject = new AuthObject();
        try {

            DeviceConfiguration dcf = new DeviceConfiguration();
            String oui = dcf.getOUI();
            // The OUI is split as manufacturer_special, so "012_AB" gives specialNumber "AB" and
            // facturer "12", because parseInt drops the leading zero. A missing underscore throws
            // before either field is set, and a non-numeric prefix throws after specialNumber is
            // set. In both cases the MAC is skipped and a partly filled object is returned.
            authObject.setSpecialNumber(oui.split("_")[1]);
            authObject.setFacturer(Integer.parseInt(oui.split("_")[0])+"");
            if (dcf.getMac(mContext) != null){
                // Colons are removed, so the MAC is sent as a single unbroken string.
                authObject.setMac(dcf.getMac(mContext).replace(":",""));
            }
            Log.d(TAG,"authObject:"+authObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return authObject;
    }
}
