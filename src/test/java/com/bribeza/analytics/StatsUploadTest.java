/*
 * Checks that an event reported through StatsReporter reaches the body of the HTTP upload. The
 * test acts as the stats server itself: it binds a socket where the stats host name resolves,
 * initialises the upload pipeline, reports an event and a session end, then reads one request,
 * answers it and inspects the body.
 */
package com.bribeza.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribeza.base.FlagStore;
import com.bribeza.base.platform.DeviceInfo;
import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.StatsReporter;
import com.wa.base.wa.upload.BaseStatsSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsUploadTest {
    static {
        // The stats host resolves to this machine, unless the build already names a hosts file.
        if (System.getProperty("jdk.net.hosts.file") == null) {
            try {
                // The temporary hosts file maps the stats host name to the loopback address; it is
                // written in a static block so the property is already set before the test
                // resolves any name, as the JDK reads it when its resolver is first set up.
                File hosts = File.createTempFile("hosts", ".txt");
                FileWriter writer = new FileWriter(hosts);
                writer.write("127.0.0.1 localhost stats.example\n");
                writer.close();
                System.setProperty("jdk.net.hosts.file", hosts.getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void loggedEventReachesTheUploadBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 9081 with a backlog of 1, bound on the address the stats host name resolves to,
        // which is where the test expects the uploader to connect.
        try (ServerSocket server = new ServerSocket(9081, 1, InetAddress.getByName("stats.example"))) {
            // accept waits at most 20 seconds, so an upload that never arrives fails the test with
            // a timeout instead of hanging it.
            server.setSoTimeout(20000);
            AppContext.init(app);
            DeviceInfo.init(app);
            FlagStore.init(app);
            // The sender is initialised last, after the context, device and flag stores it runs
            // alongside, and before any event is reported.
            BaseStatsSender.init(app, new StatsUploader());

            StatsReporter.reportCustomEvent("boot", "afterinit");
            // Ending the session is the last step before accept: the test expects the upload
            // request to arrive after it.
            StatsReporter.reportSessionEnd();

            try (Socket client = server.accept()) {
                // ISO-8859-1 maps every byte to exactly one char, so the byte count in
                // Content-Length can be used directly as a char count for the body.
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                int length = 0;
                // Header lines are read up to the blank line that ends them; only Content-Length
                // is kept.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // "content-length:" is 15 characters long, so substring(15) leaves just
                        // the number and its surrounding spaces.
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                // read may return fewer chars than asked for, so it is called until the whole body
                // is in.
                for (int read = 0; read < length; ) {
                    read += in.read(body, read, length - read);
                }
                OutputStream out = client.getOutputStream();
                // A 200 reply with an empty body and Connection: close lets the uploader's request
                // complete normally.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                out.flush();
                String text = new String(body);
                // The body is a series of newline-separated records whose fields are separated by
                // backticks; the header record must come first and carry the pid field.
                assertTrue(text, text.startsWith("lt=hd`") && text.contains("`pid=m9`"));
                assertTrue(text, text.contains("\nlt=ev`grp=corepv`ct=boot`ac=afterinit`"));
                assertTrue(text, text.contains("ct=session`ac=end`"));
            }
        }
    }
}
