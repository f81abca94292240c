package com.calroza.booksapp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.base.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app from its splash against the stand-in server and lets a person
 * use it from the terminal. After each step it prints what the screen shows and saves a screenshot
 * under target/screens; it reads one command a line: click <id or text> [n], longclick <id or text>,
 * type <id> <text>, tap <id>, drag <id> <x1> <y1> <x2> <y2> (fractions of the view), back,
 * wait (lets the app run on), allow|deny (the permission prompt), revoke <permission>, turn land|port, network wifi|mobile|off, install <package> (another app: com.tencent.mm,
 * com.tencent.mobileqq, com.sina.weibo),
 * open <route or class> [name=value ...] (a screen by its route or class name, as another app or adb would start it), quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        // the device knows where it is, as a phone does from its network
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(39.9);
        place.setLongitude(116.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place);
        System.out.println("stand-in server at " + AppHost.serverUrl());
        host.start(SplashActivity.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "utf-8"));
        int step = 0;
        while (host.current() != null) {
            File shot = new File("target/screens/step" + step++ + ".png");
            host.screenshot(shot);
            System.out.print(host.describe() + "screenshot: " + shot + "\n> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                break;
            }
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "click":
                        // the text may hold spaces; a number at the end picks the n-th match
                        String target = line.trim().substring(6).trim();
                        boolean counted = target.matches(".* \\d+");
                        host.click(counted ? target.substring(0, target.lastIndexOf(' ')) : target,
                                counted ? Integer.parseInt(target.substring(target.lastIndexOf(' ') + 1)) : 0);
                        break;
                    case "longclick":
                        host.longClick(words[1]);
                        break;
                    case "type":
                        host.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "tap":
                        host.tap(words[1]);
                        break;
                    case "drag":
                        String[] to = words[2].split(" ");
                        host.drag(words[1], Float.parseFloat(to[0]), Float.parseFloat(to[1]),
                                Float.parseFloat(to[2]), Float.parseFloat(to[3]));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.settle();
                        break;
                    case "allow":
                    case "deny":
                        host.answerPermissions(words[0].equals("allow"));
                        break;
                    case "revoke":
                        // a permission taken back in the device's settings, e.g. RECORD_AUDIO
                        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission." + words[1]);
                        break;
                    case "turn":
                        host.turn(words[1]);
                        break;
                    case "network":
                        host.network(words[1]);
                        break;
                    case "install":
                        host.install(words[1]);
                        break;
                    case "open":
                        open(words[1], words.length > 2 ? words[2] : "");
                        host.settle();
                        break;
                    default:
                        System.out.println("commands: click <id or text> [n], longclick <id or text>, type <id> <text>, "
                                + "tap <id>, drag <id> <x1> <y1> <x2> <y2>, back, wait, allow|deny, revoke <permission>, turn land|port, network wifi|mobile|off, install <package>, open <route> [name=value ...], quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    /**
     * Starts the screen of an ARouter route, or of an activity's class name as adb's am start -n does,
     * with extras: whole numbers as int, true/false as boolean, else text.
     */
    private static void open(String path, String extras) {
        Bundle bundle = new Bundle();
        for (String pair : extras.split(" ")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length < 2) {
                continue;
            }
            if (nameValue[1].matches("-?\\d{1,9}")) {
                bundle.putInt(nameValue[0], Integer.parseInt(nameValue[1]));
            } else if (nameValue[1].matches("true|false")) {
                bundle.putBoolean(nameValue[0], Boolean.parseBoolean(nameValue[1]));
            } else {
                bundle.putString(nameValue[0], nameValue[1]);
            }
        }
        if (path.startsWith("/")) {
            ARouter.getInstance().build(path).with(bundle).navigation();
        } else {
            RuntimeEnvironment.getApplication().startActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(), path)
                    .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
