/*
 * Volley GET request that turns the response body into an XmlPullParser and hands it to a
 * listener. parseNetworkResponse runs on a Volley worker thread, decoding the bytes with the
 * Content-Type charset, which HttpHeaderParser defaults to ISO-8859-1. It attaches cache headers
 * so Volley's cache follows the server's rules. deliverResponse then passes the unread parser to
 * the listener on the main thread. Any failure while decoding or setting the input becomes a
 * ParseError sent to the error listener.
 */
package com.cyrero.utils;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XMLRequest extends Request<XmlPullParser> {

    private final Response.Listener<XmlPullParser> listener;

    public XMLRequest(String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            XmlPullParser parser = Xml.newPullParser();
            // The parser is only positioned at the document start; the listener must drive next()
            // itself.
            parser.setInput(new StringReader(xml));
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        listener.onResponse(response);
    }
}
