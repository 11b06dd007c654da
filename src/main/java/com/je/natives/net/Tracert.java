package com.je.natives.net;

import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute with the system's ping: one echo per TTL from 1 up, until the host itself answers or
 * maxTtl is reached. The game gets the route once, under TracertResult: one line per hop,
 * "ttl address ms", or "ttl *" where no hop answered; a failure to run ping gives "error: ...".
 */
public class Tracert {
    private static final Pattern FROM = Pattern.compile("[Ff]rom (?:[^ ]+ \\()?([0-9A-Fa-f:.]+)");

    public void executeTraceroute(final String host, final int maxTtl) {
        new Thread(() -> CallUnityHelper.getInstance().CallBack("TracertResult", trace(host, maxTtl)), "Tracert").start();
    }

    private String trace(String host, int maxTtl) {
        StringBuilder route = new StringBuilder();
        try {
            for (int ttl = 1; ttl <= maxTtl; ttl++) {
                long start = System.currentTimeMillis();
                Process process = new ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host)
                        .redirectErrorStream(true).start();
                String hop = null;
                boolean reached = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher m = FROM.matcher(line);
                        if (hop == null && m.find()) {
                            hop = m.group(1).replaceAll(":$", "");
                            reached = line.contains("bytes from");
                        }
                    }
                }
                process.waitFor();
                long ms = System.currentTimeMillis() - start;
                route.append(ttl).append(hop == null ? " *" : " " + hop + " " + ms).append('\n');
                if (reached) {
                    break;
                }
            }
        } catch (Exception e) {
            LogHelper.logE("Tracert " + host + " : " + e);
            route.append("error: ").append(e.getMessage());
        }
        return route.toString().trim();
    }
}
