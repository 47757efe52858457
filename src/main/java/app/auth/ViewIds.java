package app.auth;

import com.syvidor.kotzulla.octopus.R;

/** Ids of the views in the PIN dialog layout (res/layout/dialog_pin.xml). */
public final class ViewIds {
    public static final int title = R.id.pin_title;
    public static final int firstLabel = R.id.pin_first_label;
    public static final int secondLabel = R.id.pin_second_label;
    public static final int thirdLabel = R.id.pin_third_label;
    public static final int message = R.id.pin_message;
    public static final int firstInput = R.id.pin_first_input;
    public static final int secondInput = R.id.pin_second_input;
    public static final int thirdInput = R.id.pin_third_input;
    public static final int okButton = R.id.pin_ok;
    public static final int cancelButton = R.id.pin_cancel;
}
