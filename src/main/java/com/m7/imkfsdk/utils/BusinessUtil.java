/*
 * Builds two kinds of text for a customer-service chat: a card from an order entity, and a
 * multi-line device report. The report parses the JSON from Utils.getSystemMessage into DeviceInfo
 * and appends labelled hardware, app, user and network fields. It adds plugin versions except for
 * one app type, then resolves a fixed list of hosts through getIP and appends one line per host.
 * The methods are static and keep no state.
 */
package com.m7.imkfsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.chat.model.DeviceInfo;
import com.moor.imkf.model.entity.CardInfo;
import com.jalrorix.commonlib.model.AppType;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.RePluginUtil;
import com.jalrorix.util.DeviceUuidFactory;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

public class BusinessUtil {
    /**
     * Returns null for a null order. Otherwise it first replaces each null string field of the
     * passed entity with "", so the caller's object is changed and the card never holds null text.
     */
    public static CardInfo convertOrder2Card(OrderMessageEntity order) {
        CardInfo cardInfo = null;
        if (order != null) {
            cardInfo = new CardInfo();
            if (order.img_url == null) {
                order.img_url = "";
            }
            if (order.item_url == null) {
                order.item_url = "";
            }
            if (order.title == null) {
                order.title = "";
            }
            if (order.order_title == null) {
                order.order_title = "";
            }
            if (order.desc == null) {
                order.desc = "";
            }
            if (order.price == null) {
                order.price = "";
            }
            cardInfo.title = order.title;
            try {
                // Both URLs are form-encoded as UTF-8, so "a b/c" becomes "a+b%2Fc"; if encoding
                // throws, the raw strings are used instead.
                cardInfo.icon = URLEncoder.encode(order.img_url, "utf-8");
                cardInfo.url = URLEncoder.encode(order.item_url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                cardInfo.icon = order.img_url;
                cardInfo.url = order.item_url;
            }
            // An empty image URL encodes to "", and a fixed placeholder replaces it so the icon is
            // never empty.
            if (TextUtils.isEmpty(cardInfo.icon)) {
                cardInfo.icon = "blank icon";
            }
            // With order_title "T" and desc "red" the name is "T（red）" with full-width brackets;
            // an empty desc leaves just "T".
            if (!TextUtils.isEmpty(order.desc)) {
                cardInfo.name = order.order_title + "（" + order.desc + "）";// 卡片的名称
            } else {
                cardInfo.name = order.order_title;
            }
            cardInfo.concent = order.price;// "卡片内容简短描述"
        }
        return cardInfo;
    }

    /**
     * Does eight blocking DNS lookups through getIP, so its run time grows with network latency;
     * activeip is appended exactly as given.
     */
    public static String getDeviceInfo(Context context, String activeip) {
        Gson gson = new Gson();
        String systemMessage = Utils.getSystemMessage(context);
        // The parsed DeviceInfo must carry hardware, app_env and sys_env parts, because their
        // getters are called without null checks.
        DeviceInfo deviceInfo = gson.fromJson(systemMessage, DeviceInfo.class);
        StringBuilder sb = new StringBuilder();
        sb.append("APP名称：").append(Utils.getAppName(context));
        sb.append("\n设备品牌:").append(deviceInfo.getHardware().getBrand());
        sb.append("\n设备型号:").append(deviceInfo.getHardware().getModel());
        sb.append("\nUUID:").append(new DeviceUuidFactory(context).getDeviceUuid().toString());
        sb.append("\n用户id:").append(Utils.getLoginUserId(context));
        sb.append("\n注册手机号:").append(PreferenceUtil.getSharePref(context, "user_phone",""));
        sb.append("\n设备分辨率:").append(deviceInfo.getHardware().getResolution());
        sb.append("\n存储空间:").append(deviceInfo.getHardware().getStorage());
        sb.append("\n内存:").append(deviceInfo.getHardware().getMemory());
        sb.append("\n已用缓存:").append(deviceInfo.getApp_env().getCache_size());
        sb.append("\n系统版本:").append(deviceInfo.getSys_env().getOs_name()).append(deviceInfo.getSys_env().getOs_version());
        sb.append("\napp版本:").append(deviceInfo.getApp_env().getApp_version()).append("(")
                .append(deviceInfo.getApp_env().getApp_version_code()).append(")").append("\n");

        // For PICURE_STROE, plu stays "" and nothing is inserted; the line before already ends in
        // a newline, so the channel line follows directly.
        String plu = "";
        if(KfStartHelper.getInstance().getAppType() != AppType.PICURE_STROE){
            plu = RePluginUtil.getPluginsNameVersion();
        }
        sb.append(plu);

        sb.append("app渠道:").append(deviceInfo.getApp_env().getApp_channel());
        sb.append("\n网络类型:").append(deviceInfo.getSys_env().getNetwork());
        sb.append("\nip地址:").append(activeip);
        sb.append("\nDNS:").append(Utils.getLocalDNS());
        String ra = getIP("ra");
        sb.append("\n" + ra);
        String r = getIP("r");
        sb.append("\n" + r);
        String u = getIP("u");
        sb.append("\n" + u);
        String f = getIP("f");
        sb.append("\n" + f);
        String v = getIP("v");
        sb.append("\n" + v);
        String ali = getIP("ali");
        sb.append("\n" + ali);
        String tencent = getIP("tencent");
        sb.append("\n" + tencent);
        String wangsu = getIP("wangsu");
        sb.append("\n" + wangsu);
        return sb.toString();
    }

    /**
     * Returns "<label>域名IP:<address>" for the host built from the label. On any failure, such as
     * an unknown host, the stack trace is printed and only the prefix is returned, so that report
     * line shows no address.
     */
    private static String getIP(String label) {
        StringBuilder sb = new StringBuilder();
        sb.append(label).append("域名IP:");
        String domainName = "http://" + label + ".appvendor.example";
        try {
            URL url = new URL(domainName);
            InetAddress address = InetAddress.getByName(url.getHost());
            String ip = address.getHostAddress();
            sb.append(ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
