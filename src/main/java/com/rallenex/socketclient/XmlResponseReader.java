/*
 * Socket client for single command replies, with host and port taken from the CTURL and CTPORT
 * settings. readMessage delegates to readResult. readResult reads a four-byte little-endian
 * length, then that many bytes, decodes them as UTF-8 and parses them with a ResponseParser. The
 * parsed outcome becomes a code and message, and a menu reply also starts a temporary menu in the
 * config store. The SAX parser is built once per instance and reused for every read.
 */
package com.rallenex.socketclient;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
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

public class XmlResponseReader extends SocketConnection {
    private static final String tag = XmlResponseReader.class.getSimpleName();

    /**
     * The factory is shared by all instances, while each instance makes its own parser.
     */
    private static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    private SAXParser parser;

    XmlResponseReader() {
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

    private XmlResult createResult(int code, String message) {
        XmlResult result = new XmlResult();
        result.code = code;
        result.message = message;
        return result;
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
        return readResult();
    }

    @Override
    public Object getDefaultResult() {
        return errorResult();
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
        // Reads wait up to 12 seconds, and a timeout is caught in readResult, which then returns
        // null.
        return 12 * 1000;
    }

    @Override
    protected int getConnectTimeout()
    {
        return 6 * 1000;
    }

    public XmlResult readResult() {

        XmlResult result = null;
        byte[] bytesHeader = new byte[4];
        byte[] bytesSocketBuffer = new byte[4096];

        try {
            AppLog.instance.log(tag, "Looking for Header:");

            int bytesRead = 0;
            int bytesTotal = 0;

            // A read may return fewer bytes than asked, so this loops until four header bytes are
            // in or the stream ends.
            while (bytesRead != -1 && bytesTotal < bytesHeader.length) {
                bytesRead = input.read(bytesHeader, bytesTotal, (bytesHeader.length - bytesTotal));
                AppLog.instance.log(tag, "Header Read: " + bytesRead);
                bytesTotal += bytesRead;
            }

            // End of stream returns null rather than an error result.
            if (bytesRead == -1) {
                AppLog.instance.log(tag, "InputStream header closed! Re-connecting");
            } else if (bytesTotal == 4) {
                ByteBuffer buff = ByteBuffer.wrap(bytesHeader);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                // The header is little-endian, so bytes 10 00 00 00 give a payload length of 16.
                int headerSize = buff.getInt();

                AppLog.instance.log(tag, "GOT HEADER: " + headerSize + " reading payload");
                // Lengths below zero or above 16777216 leave the result null and read no payload.
                if (headerSize < 0) {
                    AppLog.instance.log(tag, "GOT HEADER: " + headerSize + "  NEGATIVE SIZE ABORTING");
                } else if (headerSize > 16777216) {
                    AppLog.instance.log(tag, "GOT HEADER: " + headerSize + "  TOO BIG ABORTING");
                } else {
                    ByteBuffer buffer = ByteBuffer.allocate(headerSize);
                    bytesTotal = 0;

                    // Now follows the rest
                    while (bytesRead != -1 && bytesTotal < headerSize) {
                        // Each request is capped by the 4096-byte scratch buffer and by the bytes
                        // still missing. A 5000-byte payload is asked for as 4096 then 904, so no
                        // byte of the next frame is consumed.
                        bytesRead = input.read(bytesSocketBuffer, 0, (headerSize - bytesTotal > 4096 ? 4096 : headerSize - bytesTotal));
                        if (bytesRead == -1) {
                            break;
                        }
                        buffer.put(bytesSocketBuffer, 0, bytesRead);
                        bytesTotal += bytesRead;
                    }

                    // Moves the position back to zero so the decoder sees the whole payload.
                    buffer.rewind();
                    // A payload cut short by end of stream leaves the result null.
                    if (bytesTotal == headerSize) {
                        ResponseParser handler = new ResponseParser();
                        String bufferString;

                        // A charset decoder keeps state between calls, so decoding holds the lock
                        // of the inherited decoder.
                        synchronized (utf8Decoder) {
                            bufferString = utf8Decoder.decode(buffer).toString();
                        }

                        StringReader reader = new StringReader(bufferString);
                        InputSource source = new InputSource(reader);

                        parser.parse(source, handler);
                        AppLog.instance.log(tag, "Response status " + handler.isSuccess() + " menu " + handler.hasMenuCommands() + " problems " + handler.getMessagesText());

                        // A parse failure gives -1 with the status text, and a success without
                        // menu gives -2 with the user status. A menu with problem messages gives
                        // -1 with those messages. Otherwise the menu's position becomes the code.
                        if (handler.isSuccess()) {
                            if (handler.hasMenuCommands()) {
                                String problems = handler.getMessagesText();
                                if (problems != null) {
                                    result = createResult(-1, problems);
                                } else {
                                    // The temporary menu is started before the result is built, so
                                    // it is in place by the time the code is returned.
                                    RallenexApplication.configStore.startTempMenu(handler.getMenuCommands());
                                    result = createResult(handler.getMenuCommands().getPosition(), null);
                                }
                            } else {
                                result = createResult(-2, handler.getUserStatus());
                            }
                        } else {
                            result = createResult(-1, handler.getStatus());
                        }
                    } else if (bytesRead != -1) {
                        result = createResult(-1, null);
                    }
                }
            } else {
                AppLog.instance.log(tag, "GOT HEADER with strange size " + bytesTotal);
                result = createResult(-1, null);
            }

        } catch (SocketTimeoutException e) {
            AppLog.instance.log(tag, "SocketTimeoutException: " + e.getMessage());
        } catch (CharacterCodingException e) {
            AppLog.instance.log(tag, "CharException: " + e.getMessage());
        } catch (SAXException e) {
            AppLog.instance.log(tag, "SaxException: " + e.getMessage());
        } catch (IOException e) {
            AppLog.instance.log(tag, "IOException: " + e.getMessage());
        }

        // Null means no result: timeout, end of stream, a rejected length, or a caught exception.
        return result;
    }

    /**
     * Code -1 with a null message, also handed out as the default result.
     */
    public XmlResult errorResult() {
        XmlResult result = new XmlResult();
        result.code = -1;
        return result;
    }
}
