// Part of the stand-in for the platform: the TelephoneService registered for ServiceFactory, backed by
// libphonenumber.
package host;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import kd.bos.i18n.api.telephone.TelephoneService;

public class TelephoneServiceImpl implements TelephoneService {
    @Override
    public Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String[] countryNumbers) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Map<String, String> results = new LinkedHashMap<>();
        for (String country : countryNumbers) {
            boolean valid;
            try {
                String region = country.trim();
                PhoneNumber number = util.parse(telephoneNumber, region);
                valid = util.isValidNumberForRegion(number, region);
            } catch (NumberParseException e) {
                valid = false;
            }
            results.put(country, String.valueOf(valid));
        }
        return results;
    }
}
