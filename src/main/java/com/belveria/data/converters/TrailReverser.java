package com.belveria.data.converters;

import com.belveria.data.Category;
import com.belveria.data.Community;
import com.belveria.data.Trail;
import com.belveria.data.TrailActivity;
import com.belveria.data.User;
import com.fenvelin.belveria.entities.Categories;
import com.fenvelin.belveria.entities.Trails;

import java.util.ArrayList;

/**
 * The app's Trail to what the platform takes to edit it: status, owner, the name and description
 * in one language, the activities' categories, the main (first) activity's difficulty and
 * duration. Fields the app did not edit stay unset, so the platform keeps them.
 */
public class TrailReverser extends BasicEntityReverser<Trails, Trail> {

    private String mLang;

    /**
     * @param lang the language whose name and description go (null: none)
     */
    public TrailReverser setLang(String lang) {
        mLang = lang;
        return this;
    }

    @Override
    public Trails reverse(Trail in) throws EntityConverterException {
        Trails out = new Trails();
        out.setId((int) in.getID());
        out.setStatus(in.getVisibility());
        if (in.getAuthor() instanceof User) out.setIdUser(in.getAuthor().getID());
        else if (in.getAuthor() instanceof Community) out.setIdCommunity(in.getAuthor().getID());
        if (mLang != null) {
            out.setLang(mLang);
            out.setName(in.getLocalizedInfoTitle().get(mLang));
            out.setDescription(in.getLocalizedInfoDescription().get(mLang));
        }
        ArrayList<Categories> categories = new ArrayList<>();
        for (TrailActivity activity : in.getActivities()) {
            if (activity.getCategory() != null) categories.add(category(activity.getCategory()));
        }
        out.setCategories(categories);
        if (!in.getActivities().isEmpty()) {
            TrailActivity main = in.getActivities().get(0);
            if (main.getCategory() != null) out.setMainCategory(category(main.getCategory()));
            if (main.getDifficulty() >= 0) out.setDifficulty(main.getDifficulty());
            if (main.getDuration() >= 0) out.setDuration(main.getDuration());
        }
        return out;
    }

    /** The category by its id (the platform knows its names). */
    private static Categories category(Category category) {
        Categories out = new Categories();
        out.setId(category.getID());
        if (category.isChild()) out.setIdParent(category.getParentID());
        return out;
    }
}
