// Stand-in for the platform enum kd.bos.entity.filter.CompareTypeEnum: compare types, whose ids are the QFilter compare operators.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("="), NOTEQUAL("!="), LIKE("like"), NOTLIKE("not like"), ISNULL("is null"), ISNOTNULL("is not null");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
