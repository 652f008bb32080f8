/*
 * An address format configuration: header, countries, and per-field structure and format entries.
 */
package kd.bos.inte.api.address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Passed to IInteService.commitAddressConfig, which answers with an AddressCommitResult. The three
 * lists start empty rather than null, and each getter hands out the held list itself, so a caller
 * can add entries straight through it.
 */
public class AddressConfigInfo implements Serializable {
    /**
     * A text per locale. It has no default, so it stays null until set.
     */
    private ILocaleString addressName;
    private String addressNumber;
    /**
     * This and defaultFormat are Boolean objects that start as FALSE. Their setters accept null,
     * which then replaces the default.
     */
    private Boolean admindivison = Boolean.FALSE;
    private Boolean defaultFormat = Boolean.FALSE;
    /**
     * A plain int, so 0 when never set. Nothing in this class checks its range.
     */
    private int level;
    /**
     * The countries of this format, by id; it starts as an empty list.
     */
    private List<Long> countryIds = new ArrayList<>();
    private List<AddressConfigStruct> addressConfigStructs = new ArrayList<>();
    private List<AddressConfigFormat> addressConfigFormats = new ArrayList<>();

    public ILocaleString getAddressName() {
        return addressName;
    }

    public void setAddressName(ILocaleString addressName) {
        this.addressName = addressName;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public Boolean getAdmindivison() {
        return admindivison;
    }

    public void setAdmindivison(Boolean admindivison) {
        this.admindivison = admindivison;
    }

    public Boolean getDefaultFormat() {
        return defaultFormat;
    }

    public void setDefaultFormat(Boolean defaultFormat) {
        this.defaultFormat = defaultFormat;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Long> getCountryIds() {
        return countryIds;
    }

    /**
     * This and the other list setters replace the held list. Passing null makes the getter return
     * null instead of the starting empty list.
     */
    public void setCountryIds(List<Long> countryIds) {
        this.countryIds = countryIds;
    }

    public List<AddressConfigStruct> getAddressConfigStructs() {
        return addressConfigStructs;
    }

    public void setAddressConfigStructs(List<AddressConfigStruct> addressConfigStructs) {
        this.addressConfigStructs = addressConfigStructs;
    }

    public List<AddressConfigFormat> getAddressConfigFormats() {
        return addressConfigFormats;
    }

    public void setAddressConfigFormats(List<AddressConfigFormat> addressConfigFormats) {
        this.addressConfigFormats = addressConfigFormats;
    }

    /** How a field is entered: shown, required, on a new line (flags 0/1), its tag and length. */
    public static class AddressConfigStruct implements Serializable {
        /**
         * Which address field this entry describes; null until set.
         */
        private AddressFieldEnum fieldNumber;
        /**
         * show, mustInput and newLine are int flags that stay 0 unless set.
         */
        private int show;
        private int mustInput;
        private int newLine;
        /**
         * A caller-defined tag for the field; null until set.
         */
        private String defineTag;
        /**
         * Defaults to SHORTFIELD, whose desc() value "short" is what gets stored in the structure
         * row.
         */
        private AddressFieldLengthEnum fieldLength = AddressFieldLengthEnum.SHORTFIELD;

        public AddressFieldEnum getFieldNumber() {
            return fieldNumber;
        }

        public void setFieldNumber(AddressFieldEnum fieldNumber) {
            this.fieldNumber = fieldNumber;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public int getMustInput() {
            return mustInput;
        }

        public void setMustInput(int mustInput) {
            this.mustInput = mustInput;
        }

        public int getNewLine() {
            return newLine;
        }

        public void setNewLine(int newLine) {
            this.newLine = newLine;
        }

        public String getDefineTag() {
            return defineTag;
        }

        public void setDefineTag(String defineTag) {
            this.defineTag = defineTag;
        }

        public AddressFieldLengthEnum getFieldLength() {
            return fieldLength;
        }

        public void setFieldLength(AddressFieldLengthEnum fieldLength) {
            this.fieldLength = fieldLength;
        }
    }

    /** How a field is printed: included, new line, blank after it (flags 0/1), prefix, suffix, replacement. */
    public static class AddressConfigFormat implements Serializable {
        /**
         * The field this print entry describes; null until set.
         */
        private AddressFieldEnum fieldNumber;
        /**
         * include, newLine and containblank are int flags that stay 0 unless set.
         */
        private int include;
        private int newLine;
        private int containblank;
        /**
         * prefix and suffix are text printed before and after the field's value; each stays null
         * until set.
         */
        private String prefix;
        private String suffix;
        /**
         * Starts as a new AddressAttrReplace whose number is null, so the getter returns an object
         * rather than null unless null is set explicitly.
         */
        private AddressAttrReplace addressAttrReplace = new AddressAttrReplace();

        public AddressFieldEnum getFieldNumber() {
            return fieldNumber;
        }

        public void setFieldNumber(AddressFieldEnum fieldNumber) {
            this.fieldNumber = fieldNumber;
        }

        public int getInclude() {
            return include;
        }

        public void setInclude(int include) {
            this.include = include;
        }

        public int getNewLine() {
            return newLine;
        }

        public void setNewLine(int newLine) {
            this.newLine = newLine;
        }

        public int getContainblank() {
            return containblank;
        }

        public void setContainblank(int containblank) {
            this.containblank = containblank;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public AddressAttrReplace getAddressAttrReplace() {
            return addressAttrReplace;
        }

        public void setAddressAttrReplace(AddressAttrReplace addressAttrReplace) {
            this.addressAttrReplace = addressAttrReplace;
        }
    }

    /** The address attribute (cts_address_attr, by number) printed in place of the field; none by default. */
    public static class AddressAttrReplace implements Serializable {
        /**
         * The number of a cts_address_attr row. A null number means the field is printed without a
         * replacement.
         */
        private String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
