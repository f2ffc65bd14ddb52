/*
 * Stand-in for the publisher's real-name verification and data-event server (not the real service):
 * one small HTTP server on loopback. POST /verify takes "func=F&param=JSON&pid=GAME&sign=MD5" and
 * answers [1, {"code":C,"msg":M,"data":{...}}], computed from the accounts it keeps in memory;
 * POST /data keeps and prints the data events. Signatures are not checked (the keys are the
 * publisher's). Rules: guests 60 minutes in all, verified under 18: 90, adults 1440; isPlay 0 under 8
 * or with no time left; isPay 0 under 8, at 8-15 from 200 paid, at 16-17 from 400 paid.
 */
package com.jedi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JediServer {
    /** Data events in arrival order: {appid, event, param}. */
    public static final List<JSONObject> dataEvents = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Account> accounts = new HashMap<>();
    private static HttpServer server;
    private static int isOpen = 1;
    private static int isOpenTs = 1;

    private static class Account {
        final int ts = accounts.size() + 1;
        boolean verified;
        int age = -1; // -1: a guest; else from the ID number, or the third channel's age
        int totalPay;
        int totalPlayTs;

        int limit() {
            return age < 0 ? 60 : age < 18 ? 90 : 1440;
        }
    }

    /** Starts on 127.0.0.1:port with no accounts, no events and both switches 1. */
    public static synchronized void start(int port) throws IOException {
        accounts.clear();
        dataEvents.clear();
        isOpen = 1;
        isOpenTs = 1;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/verify", ex -> handle(ex, false));
        server.createContext("/data", ex -> handle(ex, true));
        server.start();
        System.out.println("JediServer on 127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** is_open: verification required; is_openTs: play time limited (both 0 or 1). */
    public static synchronized void setSwitches(int open, int openTs) {
        isOpen = open;
        isOpenTs = openTs;
    }

    /** Verifies an account as the verify call does; returns {code, msg, data}. */
    public static synchronized JSONObject verify(String account, String idNumber) {
        return call("verify", obj("account", account, "name", "-", "idCard", idNumber));
    }

    /** The account's figures as check reports them (also for a guest), or null if unknown. */
    public static synchronized JSONObject account(String account) {
        Account a = accounts.get(account);
        return a == null ? null : status(a);
    }

    private static void handle(HttpExchange ex, boolean data) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = data ? data(body) : verifyApi(body);
        } catch (RuntimeException e) {
            answer = new JSONArray().put(1).put(reply(1, "bad request: " + e, null)).toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String verifyApi(String body) {
        String func = between(body, "func=", "&param=");
        JSONObject param = json(between(body, "&param=", "&pid="));
        JSONObject answer;
        synchronized (JediServer.class) {
            answer = call(func, param);
        }
        System.out.println("JediServer " + func + " " + param + " -> " + answer);
        return new JSONArray().put(1).put(answer).toString();
    }

    private static String data(String body) {
        JSONObject event = obj("appid", between(body, "appid=", "&event="), "event", between(body, "&event=", "&param="),
                "param", json(between(body, "&param=", "&sign=")));
        dataEvents.add(event);
        System.out.println("JediServer data " + event);
        return new JSONArray().put(1).put(reply(0, "success", new JSONObject())).toString();
    }

    private static JSONObject call(String func, JSONObject p) {
        if (func.equals("isOpenVerify")) {
            return reply(0, "success", obj("is_open", isOpen, "is_openTs", isOpenTs));
        }
        String name = p.optString("account");
        Account a = accounts.get(name);
        if (func.equals("check")) {
            return a != null && a.verified ? reply(0, "success", status(a)) : reply(1, "未实名认证", null);
        }
        if (a == null) {
            a = new Account();
            accounts.put(name, a);
        }
        switch (func) {
            case "visitorLogin":
                return reply(0, "success", obj("ts", a.ts, "totalPlayTs", a.totalPlayTs));
            case "playTsLogin":
                if (!a.verified) {
                    a.age = p.optInt("age");
                }
                return reply(0, "success", obj("age", a.age, "totalPlayTs", a.totalPlayTs, "leftTs", a.limit() - a.totalPlayTs, "ts", a.ts));
            case "paySum":
                a.totalPay += p.optInt("pay");
                return reply(0, "success", new JSONObject());
            case "playTsSum":
                a.totalPlayTs = Math.min(a.limit(), a.totalPlayTs + p.optInt("playTs"));
                return reply(0, "success", obj("totalPlayTs", a.totalPlayTs, "leftTs", a.limit() - a.totalPlayTs));
            case "verify":
                int age = age(p.optString("idCard"));
                if (age < 0 || p.optString("name").isEmpty()) {
                    return reply(1, "姓名或身份证号码格式不正确", null);
                }
                a.verified = true;
                a.age = age;
                return reply(0, "success", status(a));
            default:
                return reply(1, "unknown func " + func, null);
        }
    }

    private static JSONObject status(Account a) {
        int left = a.limit() - a.totalPlayTs;
        int isPay = a.age < 8 ? 0 : a.age < 16 ? (a.totalPay < 200 ? 1 : 0) : a.age < 18 ? (a.totalPay < 400 ? 1 : 0) : 1;
        return obj("isPlay", a.age < 8 || left <= 0 ? 0 : 1, "isPay", isPay, "age", a.age, "totalPay", a.totalPay,
                "totalPlayTs", a.totalPlayTs, "leftTs", left, "ts", a.ts);
    }

    /** Age in years from an 18-digit ID number's birth date (digits 7-14), or -1 if malformed. */
    private static int age(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    private static JSONObject reply(int code, String msg, JSONObject data) {
        return data == null ? obj("code", code, "msg", msg) : obj("code", code, "msg", msg, "data", data);
    }

    private static String between(String body, String start, String end) {
        int from = body.indexOf(start) + start.length();
        return body.substring(from, body.lastIndexOf(end));
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
