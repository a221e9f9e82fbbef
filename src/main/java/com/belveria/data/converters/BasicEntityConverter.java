package com.belveria.data.converters;

import java.util.Collection;

public abstract class BasicEntityConverter<E, T> {
    public BasicEntityConverter() {

    }

    /**
     * Returns the converted object or throws an EntityConverterException if error occurs
     */
    public abstract T convert(E in) throws EntityConverterException;

    /**
     * Converts a list of objects of type E to a list of objects of type T.
     */
    public Collection<T> convert(Collection<E> in) throws EntityConverterException {
        Collection<T> res;
        try {
            // The result collection is built by reflection from the input's runtime class. That
            // class needs an accessible no-arg constructor; otherwise the failure is wrapped in
            // EntityConverterException.
            res = (Collection<T>) Class.forName(in.getClass().getName()).newInstance();
        } catch (Exception e) {
            throw new EntityConverterException(e);
        }

        for (E entity : in) {
            T tEntity = convert(entity);
            // Null conversions are dropped, so the result can be smaller than the input.
            if (tEntity != null) res.add(tEntity);
        }
        return res;
    }
}
