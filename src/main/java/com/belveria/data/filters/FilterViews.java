package com.belveria.data.filters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The filter view the elements share: a check box named after the element that turns it on and off
 * (a mandatory element stays on).
 */
class FilterViews {

    static View buildCheckBox(Context context, final FilterCriteriaElement element) {
        CheckBox box = new CheckBox(context);
        box.setText(element.getName());
        box.setChecked(element.isEnabled());
        box.setEnabled(!element.isMandatory());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                element.setEnabled(checked);
            }
        });
        return box;
    }
}
