package com.belveria.data.converters;

import com.belveria.data.Category;
import com.fenvelin.belveria.entities.Categories;
import com.fenvelin.belveria.helper.GLSTLocaleHelper;

/**
 * Platform category to the app's Category, named in the device's language.
 */
public class CategoryConverter extends BasicEntityConverter<Categories, Category> {

    @Override
    public Category convert(Categories in) throws EntityConverterException {
        if (in == null || in.getId() == null) return null;
        String name = GLSTLocaleHelper.translate(in.getNameFr(), in.getNameEn(), in.getNameNl(), in.getNameDe(), in.getNameEs(), in.getNameIt());
        return new Category(in.getId(), name, in.getIconUrl(), in.getIdParent() != null ? in.getIdParent() : 0);
    }
}
