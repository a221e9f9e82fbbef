package com.belveria.data.converters;

import com.belveria.data.Community;
import com.belveria.data.Place;
import com.belveria.data.User;
import com.fenvelin.belveria.entities.Pois;

/**
 * The app's Place to what the platform takes to edit it: name, description, status and owner.
 * Fields the app did not edit stay unset, so the platform keeps them.
 */
public class PlaceReverser extends BasicEntityReverser<Pois, Place> {

    @Override
    public Pois reverse(Place in) throws EntityConverterException {
        Pois out = new Pois();
        out.setId((int) in.getID());
        out.setName(in.getName());
        out.setDescription(in.getDescription());
        out.setStatus(in.getVisibility());
        if (in.getAuthor() instanceof User) out.setIdUser(in.getAuthor().getID());
        else if (in.getAuthor() instanceof Community) out.setIdCommunity(in.getAuthor().getID());
        return out;
    }
}
