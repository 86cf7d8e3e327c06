/*
 * Chooses which device description a UPnP control point is given by testing its request headers
 * against rules that pair a header name with a case-insensitive regular expression. provide walks
 * the rule map in the map's own iteration order, looks up each rule's header and returns the
 * details of the first rule that one of that header's values wholly matches. Without control point
 * info, without headers, or with no match, it returns the default details.
 */
package com.lanrario;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.profile.ControlPointInfo;
import org.teleal.cling.model.profile.DeviceDetailsProvider;

/**
 * Provides the {@link DeviceDetails} whose {@link HeaderRule} matches a header of the control point,
 * or the default details when none matches.
 */
public class HttpHeaderDeviceDetailProvider implements DeviceDetailsProvider {

    private final Map<HeaderRule, DeviceDetails> detailsByHeader;
    private final DeviceDetails defaultDetails;

    public HttpHeaderDeviceDetailProvider(DeviceDetails defaultDetails, Map<HeaderRule, DeviceDetails> detailsByHeader) {
        this.defaultDetails = defaultDetails;
        // A null map becomes an empty one, so provide can iterate without a null check and always
        // falls through to the default.
        this.detailsByHeader = detailsByHeader == null ? new HashMap<HeaderRule, DeviceDetails>() : detailsByHeader;
    }

    public DeviceDetails getDefaultDetails() {
        return defaultDetails;
    }

    public Map<HeaderRule, DeviceDetails> getDetailsByHeader() {
        return detailsByHeader;
    }

    @Override
    public DeviceDetails provide(ControlPointInfo controlPointInfo) {
        if (controlPointInfo == null || controlPointInfo.getHeaders().isEmpty()) {
            return getDefaultDetails();
        }

        Log.i("acme.HttpHeaderDeviceDetail", "Result: " +controlPointInfo.getHeaders().toString());

        for (HeaderRule headerRule : getDetailsByHeader().keySet()) {

            List<String> headerValues = controlPointInfo.getHeaders().get(headerRule.getHeaderName());

            if (headerValues == null)
                continue;

            for (String headerValue : headerValues) {
            	Log.i("acme.HttpHeaderDeviceDetail", "Result: " + getDetailsByHeader().get(headerRule));

                // matches() needs the whole value to fit the pattern: with "Xbox.*", "Xbox/2.0"
                // matches but "Mozilla Xbox" does not.
                if (matchesPattern(headerValue, headerRule.getPattern())) {
                    return getDetailsByHeader().get(headerRule);
                }
            }

        }
        return getDefaultDetails();
    }

    protected boolean matchesPattern(String input, String pattern) {
        // The pattern is compiled again on every call, once per header value tested.
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * HeaderRule does not override equals or hashCode, so map keys compare by identity and a
     * lookup needs the same instance that was put in.
     */
    public static class HeaderRule {
        private String headerName;
        private String pattern;
 
        public HeaderRule(String headerName, String pattern) {
            this.headerName = headerName;
            this.pattern = pattern;
        }

        public String getHeaderName() {
            return headerName;
        }

        public String getPattern() {
            return pattern;
        }

    }

}
