package com.belveria.data.converters;

import com.belveria.data.Category;
import com.fenvelin.belveria.entities.Categories;
import com.fenvelin.belveria.helper.GLSTLocaleHelper;
import com.fenvelin.libs.util.StringUtils;

/**
 * Platform category to the app's Category, named in the device's language; a category without
 * icon has an empty icon URL.
 */
public class CategoryConverter extends BasicEntityConverter<Categories, Category> {

    @Override
    public Category convert(Categories in) throws EntityConverterException {
        if (in == null || in.getId() == null) return null;
        String name = GLSTLocaleHelper.translate(in.getNameFr(), in.getNameEn(), in.getNameNl(), in.getNameDe(), in.getNameEs(), in.getNameIt());
        return new Category(in.getId(), name, StringUtils.nullToBlank(in.getIconUrl()), in.getIdParent() != null ? in.getIdParent() : 0);
    }
}
