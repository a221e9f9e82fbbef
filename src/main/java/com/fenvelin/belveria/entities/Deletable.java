package com.fenvelin.belveria.entities;

import java.util.Date;

/**
 * An entity the platform deletes softly: a deleted one keeps its row with a deletion date.
 */
public interface Deletable {
    Date getDeletionDate();
}
