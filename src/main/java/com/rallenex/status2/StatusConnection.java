/*
 * Socket client for the status stream, using the same CTURL and CTPORT settings as command
 * requests. readMessage delegates to readStatus. readStatus reads one frame made of a four-byte
 * little-endian length and that many UTF-8 bytes of XML, and reduces it to a ReadStatus. A parsed
 * success gives READ and a read timeout gives PENDING. A parsed failure shows an alert with the
 * reply's status text and then gives FAILED.
 */
package com.rallenex.status2;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.RallenexNotifier;
import com.rallenex.R;
import com.rallenex.net.connection.SocketConnection;
import com.rallenex.redial.xml.ResponseParser;

import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StatusConnection extends SocketConnection {
    private static final String tag = StatusConnection.class.getSimpleName();

    private static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    private SAXParser parser;

    public StatusConnection() {
        try {
            parser = parserFactory.newSAXParser();
            try {
                // Do not resolve external entities from the received XML
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser stays usable without these features
            }
        } catch (ParserConfigurationException | SAXException e) {
            AppLog.instance.appendLog(tag, "Failed to create SAX Parser");
        }
    }

    @Override
    public boolean onConnected()
    {
        return true;
    }

    @Override
    public String getDisconnectMessage()
    {
        return "exit";
    }

    @Override
    public Object readMessage() {
        return readStatus();
    }

    /**
     * Returns null, which StatusRequest.isUsable treats as unusable.
     */
    public ReadStatus getDefaultStatus() {
        return null;
    }

    @Override
    public Object getDefaultResult() {
        return getDefaultStatus();
    }

    @Override
    public String getHost()
    {
        return RallenexApplication.settings.getParameter("CTURL");
    }

    @Override
    public int getPort()
    {
        return RallenexApplication.settings.getIntParameter("CTPORT");
    }

    @Override
    protected String getTag() {
        return tag;
    }

    @Override
    protected int getReadTimeout()
    {
        // With this short timeout, a read on a quiet stream returns PENDING after about two
        // seconds instead of blocking.
        return 2000;
    }

    @Override
    protected int getConnectTimeout()
    {
        return 6 * 1000;
    }

    public ReadStatus readStatus() {

        // FAILED is the fallback for end of stream, rejected lengths, short payloads and decoding,
        // XML or I/O errors. Only a timeout or a parsed success changes it.
        ReadStatus status = ReadStatus.FAILED;
        byte[] bytesHeader = new byte[4];
        byte[] bytesSocketBuffer = new byte[4096];

        try {
            int bytesRead = 0;
            int bytesTotal = 0;

            // A read may return fewer bytes than asked, so this loops until four header bytes are
            // in or the stream ends.
            while (bytesRead != -1 && bytesTotal < bytesHeader.length) {
                bytesRead = input.read(bytesHeader, bytesTotal, (bytesHeader.length - bytesTotal));
                AppLog.instance.log(tag, "Header Read: " + bytesRead);
                bytesTotal += bytesRead;
            }

            if (bytesRead == -1) {
                AppLog.instance.log(tag, "InputStream header closed! Re-connecting");
            } else if (bytesTotal == 4) {
                ByteBuffer buff = ByteBuffer.wrap(bytesHeader);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                // The header is little-endian, so bytes 00 01 00 00 decode to a length of 256.
                int headerSize = buff.getInt();

                // Lengths below zero or above 16777216 are rejected before any buffer is
                // allocated.
                if (headerSize < 0) {
                    AppLog.instance.log(tag, "GOT HEADER: "+headerSize+"  NEGATIVE SIZE ABORTING");
                } else if (headerSize > 16777216) {
                    AppLog.instance.log(tag, "GOT HEADER: "+headerSize+"  TOO BIG ABORTING");
                } else {
                    ByteBuffer buffer = ByteBuffer.allocate(headerSize);
                    bytesTotal = 0;

                    // Now follows the rest
                    while (bytesRead != -1 && bytesTotal < headerSize) {
                        // Each request asks for at most 4096 bytes and never more than remains. A
                        // 10000-byte payload is asked for as 4096, 4096, then 1808, so no byte of
                        // the next frame is taken.
                        bytesRead = input.read(bytesSocketBuffer, 0, (headerSize - bytesTotal > 4096 ? 4096 : headerSize - bytesTotal));
                        if (bytesRead == -1) {
                            break;
                        }
                        buffer.put(bytesSocketBuffer, 0, bytesRead);
                        bytesTotal += bytesRead;
                    }

                    // Moves the position back to zero so the whole payload is decoded.
                    buffer.rewind();
                    if (bytesTotal == headerSize) {
                        ResponseParser handler = new ResponseParser();
                        String bufferString;

                        // The decoder object is inherited, and decoding holds its lock because a
                        // charset decoder keeps state between calls.
                        synchronized (utf8Decoder) {
                            bufferString = utf8Decoder.decode(buffer).toString();
                        }

                        StringReader reader = new StringReader(bufferString);
                        InputSource source = new InputSource(reader);

                        parser.parse(source, handler);
                        if (handler.isSuccess()) {
                            status = ReadStatus.READ;
                        } else {
                            // A rejected reply shows an alert built from the strupdateconfig
                            // string resource and the parser's status text.
                            RallenexNotifier.getInstance(RallenexApplication.instance).showAlert(RallenexApplication.instance, -99999, RallenexApplication.instance.getResources().getString(R.string.strupdateconfig), handler.getStatus(), null);
                            status = ReadStatus.FAILED;
                        }
                    } else {
                        AppLog.instance.log(tag, "InputStream closed/wrong size Re-connecting");
                    }
                }
            } else {
                AppLog.instance.log(tag, "GOT HEADER with strange size " + bytesTotal);
                status = ReadStatus.FAILED;
            }

        } catch (CharacterCodingException e) {
            AppLog.instance.log(tag, "CharException: " + e.getMessage());
        } catch (SocketTimeoutException e) {
            // A timeout is not treated as an error: it reports PENDING, which StatusRequest counts
            // as usable.
            status = ReadStatus.PENDING;
        } catch (SAXException e) {
            AppLog.instance.log(tag, "SaxException: " + e.getMessage());
        } catch (IOException e) {
            // Logs the exception type, its message and whether the socket still reports connected.
            AppLog.instance.log(tag, e.getClass().getSimpleName() + ": " + e.getMessage() + " " + isSocketConnected());
        }

        return status;
    }
}
