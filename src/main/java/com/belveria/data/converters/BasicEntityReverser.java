package com.belveria.data.converters;

import java.util.Collection;

public abstract class BasicEntityReverser<E, T> {
    public BasicEntityReverser() {

    }

    /**
     * Returns the reversed object or throws an EntityConverterException if error occurs
     */
    public abstract E reverse(T in) throws EntityConverterException;

    /**
     * Reverses a list of objects of type T to a list of objects of type E.
     */
    public Collection<E> reverse(Collection<T> in) throws EntityConverterException {
        Collection<E> res;
        try {
            // The result collection is built by reflection from the input's runtime class. That
            // class needs an accessible no-arg constructor; otherwise the failure is wrapped in
            // EntityConverterException.
            res = (Collection<E>) Class.forName(in.getClass().getName()).newInstance();
        } catch (Exception e) {
            throw new EntityConverterException(e);
        }

        for (T entity : in) {
            E tEntity = reverse(entity);
            // Null reversals are dropped, so the result can be smaller than the input.
            if (tEntity != null) res.add(tEntity);
        }
        return res;
    }
}
