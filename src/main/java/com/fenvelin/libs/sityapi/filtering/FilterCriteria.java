package com.fenvelin.libs.sityapi.filtering;

import com.fenvelin.libs.util.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One filter term of a list query: a field, an operator and its values. Sent as one
 * filter=field,operator,value1,value2... parameter per term (values URL-encoded).
 */
public class FilterCriteria {

    /** field equals one of the values */
    public static final String OPERATOR_IN = "in";
    /** field is at least the value */
    public static final String OPERATOR_MIN = "min";
    /** field is at most the value */
    public static final String OPERATOR_MAX = "max";
    /** field lies between the two values */
    public static final String OPERATOR_BETWEEN = "between";
    /** field (a point) lies within values[2] metres of lng values[0], lat values[1] */
    public static final String OPERATOR_AROUND = "around";

    private final String fieldName;
    private final String operator;
    private final List<String> values;

    public FilterCriteria(String fieldName, String operator, String... values) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.values = Arrays.asList(values);
    }

    public FilterCriteria(String fieldName, String operator, List<String> values) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.values = new ArrayList<String>(values);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getOperator() {
        return operator;
    }

    public List<String> getValues() {
        return values;
    }

    public String getParamForQueryString() {
        StringBuilder sb = new StringBuilder("filter=").append(fieldName).append(',').append(operator);
        for (String value : values) sb.append(',').append(UrlUtils.encode(value));
        return sb.toString();
    }

    /** All terms joined with '&'; null for an empty list. */
    public static String getQueryString(ArrayList<FilterCriteria> criterias) {
        String query = null;
        for (FilterCriteria criteria : criterias)
            query = UrlUtils.concatParams(query, criteria.getParamForQueryString());
        return query;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterCriteria)) return false;
        FilterCriteria other = (FilterCriteria) o;
        return getParamForQueryString().equals(other.getParamForQueryString());
    }

    @Override
    public int hashCode() {
        return getParamForQueryString().hashCode();
    }
}
