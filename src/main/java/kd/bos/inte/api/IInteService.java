// The internationalisation service's API, found by the platform through ServiceFactory.
package kd.bos.inte.api;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.inte.api.enums.ChronoLocalDateType;

public interface IInteService {
    List<EnabledLang> getEnabledLang();

    String unitConvert(String bd, Unit convertUnit, RoundingInfo roundingInfo);

    String unitConvert(BigDecimal bd, Unit convertUnit, RoundingInfo roundingInfo);

    List<EnabledLang> getLocalLangForPrint(String type);

    AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo);

    AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo);

    String convertDate(ChronoLocalDateType sourceType, ChronoLocalDateType targetType, String sourceDate);

    String queryDirectionByLang(String lang);

    boolean isArabicCurrency(String currencySymbol);
}
