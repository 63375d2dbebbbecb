/*
 * Runs a ping diagnostic driven by Device.LAN.IPPingDiagnostics parameters and reports the
 * outcome. execute takes the caller's parameter map, or a new one if null, and stores it in the
 * static resultMap. It hands the map to doPing, which reads the host, repetition count and timeout
 * from it and pings once per repetition through pingMethod. doPing then writes the state,
 * response-time statistics and success and failure counts back into the same map. pingMethod runs
 * the system ping command and parseResult extracts each reply time from its output, and the filled
 * map is passed to onCheckFinished inside a CheckResult.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import android.util.Log;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.diagnostics.IDiagnosticsComponentImp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @ClassName:IPPingCommand
 * @Description: Ping诊断的执行类
 */
public class IPPingCommand {
    private static String TAG = "IPPingCommand";

    private static final String DEFAULT_HOST = "www.baidu.com";
    /**
     * Static, so it is shared by every instance; execute points it at the current call's map, and
     * doPing writes its results there.
     */
    private static Map<String, String> resultMap = null;
    /**
     * Holds the time returned by the latest pingMethod call; doPing copies a non-zero value into
     * its slot and resets it.
     */
    private static long executeTime = 0l;

    public IPPingCommand() {

    }

    /**
     * Synchronized on the instance; the caller's map is filled in place, so the input parameters
     * and the results end up in the same map.
     */
    public synchronized void execute(Map<String, String> mapParms,
                                     CpeContext context, String parameterKey, String taskId, boolean isNeedUpload) {

        IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(context);
        if (mapParms == null) {
            mapParms = new HashMap<String, String>();
        }
        resultMap = mapParms;
        doPing(mapParms, parameterKey, mIDiagnosticsComponent, isNeedUpload);

        CheckResult checkResult = new CheckResult();

        checkResult.setResults(resultMap);
        mIDiagnosticsComponent.onCheckFinished(checkResult, "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
    }

    private void doPing(Map<String, String> mapParms, String parameterKey, IDiagnosticsComponentImp mIDiagnosticsComponent, boolean isNeedUpload) {
        int repetitions = 1;// 次数
        int count = 1;// 计数器
        //		值	定义
        //		Initial
        //		Diagnostics has not been requested.
        //		Completed Data Collection
        //		Diagnostics completed successfully.
        //		Error_CannotResolveHostName
        //		Diagnostics failed because the host name could not be resolved.

        String num = mapParms.get("Device.LAN.IPPingDiagnostics.NumberOfRepetitions") == null ? "5" : mapParms.get("Device.LAN.IPPingDiagnostics.NumberOfRepetitions");
        // Only plain digit strings are accepted: a missing key gives 5, 0 becomes 1, and anything
        // else such as "-3" or "abc" leaves repetitions at 1.
        if (Pattern.matches("[0-9]+", num)) {
            repetitions = Integer.parseInt(num) == 0 ? 1 : Integer.parseInt(num);
        }

        // A missing key, or a value that is blank after trimming, falls back to DEFAULT_HOST.
        String host = mapParms.get("Device.LAN.IPPingDiagnostics.Host") == null ? DEFAULT_HOST
                : mapParms.get("Device.LAN.IPPingDiagnostics.Host")
                .trim();
        if (host.equals("")) {
            host = DEFAULT_HOST;
        }

        String timeout = mapParms.get("Device.LAN.IPPingDiagnostics.Timeout") == null ? "500"
                : mapParms.get("Device.LAN.IPPingDiagnostics.Timeout");
        // A non-numeric Timeout keeps 500. Timeout is in milliseconds and ping's -w deadline in
        // seconds, so pingMethod rounds it up to whole seconds.
        long timeoutMillis = 500;
        if (Pattern.matches("[0-9]+", timeout)) {
            timeoutMillis = Integer.parseInt(timeout);
        }

        // Failed attempts leave their slot at 0; the minimum and average below skip those zeros.
        long[] responseTime = new long[repetitions];

        // count runs from 1 to repetitions, so attempt n fills index n-1 and each slot is visited
        // exactly once.
        while (count <= repetitions) {
            executeTime = pingMethod(host, timeoutMillis);

            if (executeTime != 0) {
                responseTime[count - 1] = executeTime;
                executeTime = 0;
            }
            count++;
        }

        // After sorting, failures (0) come first. For example, with times 12, 0, 8, 0, 10 the
        // array is [0,0,8,10,12]: max 12, min 8, average 30/3 = 10, success 3, failure 2.
        Arrays.sort(responseTime);
        long sumTime = 0;
        int sucessCount = 0;
        for (int j = 0; j < responseTime.length; j++) {
            sumTime+= responseTime[j];
            if (responseTime[j]>0) {
                sucessCount++;
            }
        }
        // The state is Error_CannotResolveHostName whenever every attempt returned 0, whatever
        // made the attempts fail.
        if (sucessCount>0) {
            resultMap.put("Device.LAN.IPPingDiagnostics.DiagnosticsState", "Complete");
        }else {
            resultMap.put("Device.LAN.IPPingDiagnostics.DiagnosticsState", "Error_CannotResolveHostName");
        }
        // The largest value sits last after sorting; when all attempts fail it is 0.
        resultMap.put("Device.LAN.IPPingDiagnostics.MaximumResponseTime",
                String.valueOf(responseTime[responseTime.length - 1]));

        // Successful times occupy the last sucessCount slots, so the smallest one is at index
        // length - sucessCount, e.g. 5 - 3 = 2.
        resultMap.put("Device.LAN.IPPingDiagnostics.MinimumResponseTime",
                String.valueOf(sucessCount > 0 ? responseTime[responseTime.length - sucessCount] : 0));

        // Failed slots add only zeros to sumTime, so dividing by sucessCount averages the
        // successes; integer division drops the remainder, e.g. 31/3 gives 10.
        resultMap.put("Device.LAN.IPPingDiagnostics.AverageResponseTime",
                String.valueOf(sucessCount > 0 ? sumTime / sucessCount : 0));

        resultMap.put("Device.LAN.IPPingDiagnostics.SuccessCount",
                String.valueOf(sucessCount));

        resultMap.put("Device.LAN.IPPingDiagnostics.FailureCount",
                String.valueOf(repetitions - sucessCount));
    }

    private long pingMethod(String host, long timeoutMillis) {
        long replyTime = 0l;
        Runtime runtime = Runtime.getRuntime();
        String line = null;
        Process p = null;
        InputStream stream = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        // 主机名作为单独参数传入，不再按空格拆分
        String[] pingCmd = {"ping", "-c", "1", "-w", String.valueOf((timeoutMillis + 999) / 1000), host};
        try {
            // ping -c 1 -w 100
            p = runtime.exec(pingCmd);
            stream = p.getInputStream();
            isr = new InputStreamReader(stream);
            br = new BufferedReader(isr);
            // Every output line is parsed and the last non-zero time wins; with -c 1 that is the
            // single reply, while output without a reply line, or an IOException, leaves 0.
            while ((line = br.readLine()) != null) {
                long result = parseResult(line);
                if (result != 0) {
                    replyTime = result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return replyTime;
    }

    // 解析ping输出行中的time=值，不足1毫秒按1计
    private long parseResult(String line) {
        long time = 0;
        try {
            Log.i(TAG, line);
            // Only reply lines carry icmp_seq together with time=; the text after time= up to the
            // next space is parsed as a float and truncated, so "time=12.7 ms" gives 12.
            if (line.contains("icmp_seq")) {
                String[] results = line.split("time=");
                if (results.length > 1) {
                    String[] times = results[1].split(" ");
                    if (times.length != 0) {
                        time = (long) Float.parseFloat(times[0]);
                        time = time == 0 ? 1 : time;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

}
