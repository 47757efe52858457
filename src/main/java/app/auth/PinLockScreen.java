/*
 * Guards an activity with a PIN code and, where the device supports it, biometric authentication.
 * The PIN is kept in EncryptedPrefs under "pc", and the last unlock and block start times in the
 * "kotat" shared preferences. setLockTimeout drives checkLock, which reloads that stored state and
 * then shows the PIN setup dialog, a blocked notice, the biometric prompt or the PIN entry dialog,
 * or ends at once. The dialogs report through the shared dialogResult field, which one dismiss
 * listener reads to call the overridable onAuthCancelled or onPinConfirmed. The third wrong PIN
 * since the last unlock ends the attempt as BLOCKED, and when blocking is enabled it also stores a
 * block lasting blockDurationMs.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.syvidor.kotzulla.octopus.R;

import java.util.concurrent.Executor;

/**
 * Class handling PIN Code and biometric user authentication
 * Includes options:
 * <li> Password repeat rules
 * <li> Lock interval and block interval
 * <li> Biometric authentication
 */
public class PinLockScreen
{
    /**
     * Needed for dialog themes and layout inflation; the service constructor leaves it unset.
     */
    private Activity activity;
    private Context appContext;

    /**
     * Shown in the setup dialog's message view until an input error replaces the text.
     */
    public String setupHint =
                "Требуется установить PIN код, что бы использовать его для " +
                "авторизации в дальнейшем. Если ваше устройство поддерживает " +
                "авторизацию по биометрическим данным, то он будет " +
                "использоваться в приоритете.\n" +
                "В случае блокировки приложения, она длится 15 минут";

    /**
     * Holds only the PIN, under "pc"; the unlock and block times go to plain shared preferences.
     */
    private EncryptedPrefs pinStore;
    /**
     * Main-thread executor, so biometric callbacks run where they can open dialogs directly.
     */
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * Counts down on each wrong PIN and is restored to 3 only by a successful unlock through
     * saveLastUnlockTime.
     */
    private int attemptsLeft = 3;
    /**
     * Both the setup and change dialogs reject new PINs shorter than this; their error text names
     * 5 digits as fixed text.
     */
    private int minPinLength = 5;
    /**
     * When false, isPinStrongEnough accepts any PIN that passes the length check.
     */
    private boolean limitRepeats = false;
    /**
     * Set by checkLock and cleared only by endAttempt; while it is true, checkLock returns without
     * doing anything.
     */
    public boolean inProgress = false;
    private String pinCode = ""; //Empty until a PIN is set

    /* Time in milliseconds */
    /**
     * time after the last unlock before authentication is required again
     */
    private long lockTimeoutMs = 0;
    /**
     * the time when the pin was successfully entered.
     */
    private long lastUnlockTime = 0;
    /**
     * Start of the current block, stored under "bl"; 0 means no block is recorded.
     */
    private long blockStartTime = 0;
    /**
     * Block duration
     * */
    public long blockDurationMs = 15 * 60 * 1000;
    /**
     * When false, saveBlockStartTime stores nothing, so a BLOCKED result still ends the attempt
     * but starts no new block for isBlocked to see.
     */
    private boolean blockingEnabled = false;

    /**
     * Values of dialogResult and results of verifyAttempt.
     */
    private static final int FAILED = 0;
    private static final int SUCCESS = 1;
    private static final int BLOCKED = 2;


    /**
     * All dialogs share this and the dismiss listener reads it, so it must be set before dismiss
     * is called.
     */
    private int dialogResult = FAILED;

    /**
     * @param lockInterval lock timeout in seconds
     */
    public PinLockScreen(Activity activity, long lockInterval, boolean timeoutEnabled, boolean limitRepeatsEnabled)
    {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        // Reads the stored times and PIN right away, so pinCode reflects the store before any
        // dialog opens.
        pinStore = new app.auth.EncryptedPrefs(appContext);

        executor = ContextCompat.getMainExecutor(appContext);
        // Seconds to milliseconds: 30 s becomes 30000 ms.
        lockTimeoutMs = lockInterval * 1000;
        blockingEnabled = timeoutEnabled;
        limitRepeats = limitRepeatsEnabled;

        loadState();
    }
    /**
     * Sets up only the context and the PIN store, which is all that resetLock uses; the activity
     * and executor stay unset.
     */
    public PinLockScreen(Context serviceContext)
    {
        appContext = serviceContext;
        pinStore = new EncryptedPrefs(appContext);
    }

    /**
     * BLOCKED leads to onAuthCancelled and SUCCESS to onPinConfirmed and endAttempt. FAILED leads
     * to neither, which is how the change-PIN dialog closes without touching inProgress.
     */
    private void attachDismissListener(AlertDialog dialog)
    {
        // Runs after every dismissal, whether it comes from a button, an accepted PIN or a cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (dialogResult == BLOCKED)
                {
                    onAuthCancelled();
                }
                else if (dialogResult == SUCCESS)
                {
                    onPinConfirmed();
                    endAttempt();
                }
            }
        });
    }

    /**
     * First-run dialog with two PIN fields. A valid matching PIN is stored under "pc" and reported
     * as SUCCESS, while cancel or back is reported as BLOCKED.
     */
    private void showSetPinDialog()
    {
        // All three dialogs use the same layout and theme, and each relabels and shows the fields
        // it uses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(activity, ResourceIds.pinDialogTheme));
        View dialogView = activity.getLayoutInflater().inflate(ResourceIds.pinDialogLayout, null);

        final TextView titleTextView = dialogView.findViewById(R.id.pin_title);
        final TextView firstPinTextView = dialogView.findViewById(R.id.pin_first_label);
        final TextView secondPinTextView = dialogView.findViewById(R.id.pin_second_label);
        final TextView thirdPinTextView = dialogView.findViewById(R.id.pin_third_label);
        final TextView errorTextView = dialogView.findViewById(R.id.pin_message);
        final EditText firstInputPin = dialogView.findViewById(R.id.pin_first_input);
        final EditText secondInputPin = dialogView.findViewById(R.id.pin_second_input);
        final EditText thirdInputPin = dialogView.findViewById(R.id.pin_third_input);
        final Button okButton = dialogView.findViewById(R.id.pin_ok);
        final Button cancelButton = dialogView.findViewById(R.id.pin_cancel);

        //Set focus on pin entry
        firstInputPin.requestFocus();

        //Configuration for first run
        titleTextView.setText("PIN КОД");
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(setupHint);
        firstPinTextView.setText("Введите новый PIN код");
        secondPinTextView.setText("Подтвердите новый PIN код");
        secondPinTextView.setVisibility(View.VISIBLE);
        secondInputPin.setVisibility(View.VISIBLE);
        builder.setView(dialogView);
        // Cancelling counts as BLOCKED, so abandoning setup reaches onAuthCancelled rather than
        // onPinConfirmed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dInterface)
            {
                dialogResult = BLOCKED;
                dInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        // Setup dialog buttons
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String enteredPin = firstInputPin.getText().toString();

                // Length is checked before the match, so a short PIN reports the length error even
                // when the two fields differ.
                if(enteredPin.length() < minPinLength)
                {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setTextColor(Color.RED);
                    errorTextView.setText("Слишком короткий. Необходимо 5 цифр");
                }
                else
                {
                    if(enteredPin.equals(secondInputPin.getText().toString()))
                    {
                        // With limitRepeats on, "11112" passes with four 1s, while "111112" fails
                        // with five.
                        if(!isPinStrongEnough(enteredPin))
                        {
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setTextColor(Color.RED);
                            errorTextView.setText("Слишком простой, придумайте что-нибудь поинтереснее");
                        }
                        else
                        {
                            // Setting a PIN records no unlock time, so lastUnlockTime keeps its
                            // stored value; the dismiss listener then calls onPinConfirmed and
                            // endAttempt.
                            pinCode = enteredPin;
                            //Save new pin code
                            pinStore.put("pc", enteredPin);

                            dialogResult = SUCCESS;
                            dialog.dismiss();
                            return;
                        }
                    }
                    else
                    {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setTextColor(Color.RED);
                        errorTextView.setText("Ошибка, проверьте правильность ввода");
                    }
                }

                // Reached after every rejected entry; both fields are cleared, so the user retypes
                // the PIN and its confirmation.
                firstInputPin.setText(null);
                secondInputPin.setText(null);
                firstInputPin.requestFocus();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogResult = BLOCKED;
                dialog.dismiss();
            }
        });
        attachDismissListener(dialog);

        Window dialogWindow = dialog.getWindow();
        styleDialogWindow(dialogWindow, 0.8f);
        dialog.show();
    }

    /**
     * Reports cancellation without opening any dialog; endAttempt is not called here, so
     * inProgress stays true.
     */
    private void showBlockedMessage()
    {
        Context context = appContext;
        CharSequence text = "Приложение заблокировано в связи с достижением лимита ошибок авторизации";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();

        onAuthCancelled();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * next loadState already reads the new block start.
     */
    private void saveBlockStartTime()
    {
        if(blockingEnabled)
        {
            blockStartTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = appContext.getSharedPreferences("kotat", Context.MODE_PRIVATE).edit();
            editor.putLong("bl", blockStartTime);
            editor.apply();
        }
    }

    /**
     * Called on each successful PIN or biometric unlock; it restores the attempt count and
     * restarts the lock timeout window from now.
     */
    private void saveLastUnlockTime()
    {
        resetAttempts();
        lastUnlockTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = appContext.getSharedPreferences("kotat", Context.MODE_PRIVATE).edit();
        editor.putLong("lc", lastUnlockTime);
        editor.apply();
    }

    private boolean isPinStrongEnough(String pin)
    {
        if(!limitRepeats)
        {
            return true;
        }
        //Do not allow 5 same digits
        boolean strongEnough = true;
        char[] digits = pin.toCharArray();
        for(char digit : digits)
        {
            int strike = 0;
            for(int i = 0; i<digits.length; i++)
            {
                if(digit == digits[i])
                {
                    strike++;
                }
            }
            if(strike > 4)
            {
                strongEnough = false;
                break;
            }
        }

        return strongEnough;
    }

    /**
     * Compares against the in-memory pinCode. Starting from 3, the first wrong PIN leaves 2 and
     * the second leaves 1. The third returns BLOCKED without decrementing, so attemptsLeft stays 1
     * until a successful unlock, and any further wrong PIN blocks at once.
     */
    private int verifyAttempt(String pin)
    {
        if(pin.equals(pinCode))
        {
            return SUCCESS;
        }
        else
        {
            if(attemptsLeft < 2)
            {
                return BLOCKED;
            }
            else
            {
                attemptsLeft--;
                return FAILED;
            }
        }
    }

    private void showBiometricPrompt()
    {
        // The activity must be a FragmentActivity for this cast; the callbacks run on the main
        // executor.
        biometricPrompt = new BiometricPrompt((FragmentActivity) activity, executor, new BiometricPrompt.AuthenticationCallback()
        {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);
                //Too many failed biometric attempts block the application
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT)
                {
                    // This path ends without any dialog or dismiss listener, and inProgress stays
                    // true.
                    saveBlockStartTime();
                    onAuthCancelled();
                }
                else
                {
                    // Other errors fall back to the PIN dialog; the biometric library reports the
                    // negative button, labelled for PIN entry, and user cancellation through this
                    // method.
                    showPinEntryDialog();
                }
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();
                // Called for each rejected biometric while the prompt stays open for another try.
                // Lockout and giving up arrive through onAuthenticationError.
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                // A biometric unlock calls endAttempt but not onPinConfirmed, unlike a PIN
                // accepted in a dialog.
                saveLastUnlockTime();
                endAttempt();
            }
        });

        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle("Авторизация");
        promptInfoBuilder.setSubtitle("Используйте свой метод авторизации для входа");
        promptInfoBuilder.setNegativeButtonText("Ввести PIN код");
        // Lets a passive biometric such as a face match succeed without an extra confirmation tap.
        promptInfoBuilder.setConfirmationRequired(false);

        promptInfo = promptInfoBuilder.build();

        biometricPrompt.authenticate(promptInfo);
    }

    private void styleDialogWindow(Window w, float dimAmount)
    {
        // Dim amounts passed in are 0.8 for setup, 1 for entry and 0.5 for change; a null window
        // is left unstyled.
        if(w != null)
        {
            w.setGravity(Gravity.CENTER);
            w.setBackgroundDrawableResource(ResourceIds.pinDialogBackground);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            w.setDimAmount(dimAmount);
        }
    }
    private boolean isBlocked()
    {
        // With blockStartTime 0 the difference is the whole epoch time, far above 900000 ms, so
        // nothing is blocked. The absolute value also treats a start up to blockDurationMs in the
        // future as blocked.
        return Math.abs(blockStartTime - System.currentTimeMillis()) < blockDurationMs;
    }
    private boolean isReauthRequired()
    {
        // Example: with lockTimeoutMs 60000 and an unlock 90 s ago, 90000 > 60000, so
        // authentication is required. A lastUnlockTime of 0 requires it unless the timeout exceeds
        // the whole epoch time.
        return Math.abs(lastUnlockTime - System.currentTimeMillis()) > lockTimeoutMs;
    }

    private void checkLock()
    {
        // Keeps a second call from opening another prompt while a check is still open.
        if(inProgress)
        {
            return;
        }
        inProgress = true;
        // Rereads the stored times and PIN, which another instance may have changed.
        loadState();

        // With no stored PIN, setup comes first, before any block or timeout check.
        if("".equals(pinCode))
        {
            //Show dialog and set PIN
            showSetPinDialog();
        }
        else
        {
            if(isBlocked())
            {
                // A stored block takes priority over both biometrics and PIN entry until
                // blockDurationMs has passed.
                showBlockedMessage();
                return;
            }

            if(isReauthRequired())
            {
                // The PIN path rereads the stored times and PIN once more before its dialog.
                if(canUseBiometric())
                {
                    //Show dialog for biometric authentication
                    showBiometricPrompt();
                }
                else
                {
                    //Reload stored state
                    loadState();
                    //Show dialog to enter PIN
                    showPinEntryDialog();
                }
            }
            else
            {
                // Within the timeout the check ends without any prompt and without calling
                // onPinConfirmed.
                endAttempt();
            }
        }


    }

    private boolean canUseBiometric()
    {
        BiometricManager biometricManager = BiometricManager.from(appContext);
        // Any other result, such as no enrolled biometric or no hardware, sends checkLock to the
        // PIN dialog.
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private void loadState()
    {
        SharedPreferences sPrefs = appContext.getSharedPreferences("kotat",
                Context.MODE_PRIVATE);
        // Missing times default to 0, which reads as not blocked and unlock required.
        lastUnlockTime = sPrefs.getLong("lc", 0);
        blockStartTime = sPrefs.getLong("bl", 0);

        // An empty stored PIN empties pinCode too, so a PIN cleared by resetLock leads to setup.
        pinCode = pinStore.get("pc");
    }

    /**
     * PIN entry dialog. A PIN is checked by OK and also automatically once as many characters as
     * the set PIN has are typed, and each failed check costs an attempt.
     */
    private void showPinEntryDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(activity, ResourceIds.pinDialogTheme));
        View dialogView = activity.getLayoutInflater().inflate(ResourceIds.pinDialogLayout, null);

        final TextView titleTextView = dialogView.findViewById(R.id.pin_title);
        final TextView firstPinTextView = dialogView.findViewById(R.id.pin_first_label);
        final TextView secondPinTextView = dialogView.findViewById(R.id.pin_second_label);
        final TextView thirdPinTextView = dialogView.findViewById(R.id.pin_third_label);
        final TextView errorTextView = dialogView.findViewById(R.id.pin_message);
        final EditText firstInputPin = dialogView.findViewById(R.id.pin_first_input);
        final EditText secondInputPin = dialogView.findViewById(R.id.pin_second_input);
        final EditText thirdInputPin = dialogView.findViewById(R.id.pin_third_input);
        final Button okButton = dialogView.findViewById(R.id.pin_ok);
        final Button cancelButton = dialogView.findViewById(R.id.pin_cancel);
        //Set focus on pin entry
        firstInputPin.requestFocus();


        titleTextView.setText("PIN КОД");
        // Shows the attempts left; the label is refreshed after each wrong PIN.
        firstPinTextView.setText("Осталось попыток: " + attemptsLeft);
        builder.setView(dialogView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dInterface)
            {
                // Cancelling PIN entry reports BLOCKED, which reaches onAuthCancelled but stores
                // no block.
                dialogResult = BLOCKED;
                dInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        // Setup dialog buttons
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String enteredPin = firstInputPin.getText().toString();
                int attemptResult = verifyAttempt(enteredPin);

                if (attemptResult == BLOCKED)
                {
                    // When blocking is enabled the block is stored first, and the BLOCKED result
                    // then reaches the dismiss listener through dialogResult.
                    saveBlockStartTime();
                }
                else if (attemptResult == FAILED)
                {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setTextColor(Color.RED);
                    errorTextView.setText("Неверный PIN");
                    firstPinTextView.setText("Осталось попыток: " + attemptsLeft);
                    // Clearing the field fires onTextChanged with length 0, which is below the
                    // PIN's length and does nothing.
                    firstInputPin.setText(null);
                    //Out from OK button
                    return;
                }
                else
                {
                    saveLastUnlockTime();
                }
                // Only BLOCKED and SUCCESS get here, because a FAILED result has already returned.
                dialogResult = attemptResult;
                dialog.dismiss();
            }
        });

        firstInputPin.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count)
            {
                //Nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //Automatic Pin Entry
                if(s.length() >= pinCode.length())
                {
                    final String enteredPin = s.toString();
                    int attemptResult = verifyAttempt(enteredPin);

                    if (attemptResult == BLOCKED)
                    {
                        saveBlockStartTime();
                    }
                    else if (attemptResult == FAILED)
                    {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setTextColor(Color.RED);
                        errorTextView.setText("Неверный PIN");
                        firstPinTextView.setText("Осталось попыток: " + attemptsLeft);
                        // Setting null re-enters this method with empty text, which is shorter
                        // than any set PIN and ignored.
                        firstInputPin.setText(null);
                        return;
                    }
                    else
                    {
                        saveLastUnlockTime();
                    }
                    // Handles results the same way as the OK button, and both paths draw on the
                    // same attempt count.
                    dialogResult = attemptResult;
                    dialog.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cancel button is handled like a back press, as BLOCKED.
                dialogResult = BLOCKED;
                dialog.dismiss();
            }
        });
        attachDismissListener(dialog);

        Window dialogWindow = dialog.getWindow();
        styleDialogWindow(dialogWindow, 1f);
        dialog.show();
    }

    private void resetAttempts()
    {
        attemptsLeft = 3;
    }

    /**
     * Override this to provide custom action
     */
    public void onAuthCancelled()
    {
        //Nothing here, override to do required action for blocked attempt
    }

    /**
     * Override this to act on a PIN entered or set successfully
     */
    public void onPinConfirmed()
    {
    }

    public void endAttempt()
    {
        // Blocked and cancelled outcomes do not call this, so inProgress stays true until a caller
        // outside this class clears it.
        inProgress = false;
    }

    /**
     * Clears the stored PIN code and the stored unlock and block times.
     */
    public void resetLock()
    {
        // Zero times mean not blocked and unlock required on the next check. The in-memory pinCode
        // is left as is; checkLock rereads it.
        SharedPreferences.Editor editor = appContext.getSharedPreferences("kotat", Context.MODE_PRIVATE).edit();
        editor.putLong("lc", 0);
        editor.putLong("bl", 0);
        editor.apply();
        pinStore.put("pc", "");
    }

    /**
     * Sets the lock timeout and checks whether authentication is required.
     * @param timeInSec lock timeout in seconds
     */
    public void setLockTimeout(long timeInSec)
    {
        // Example: 300 s becomes 300000 ms, which isReauthRequired compares with the time since
        // the last unlock.
        lockTimeoutMs = timeInSec * 1000;
        // checkLock is called only from here, so this call is what starts authentication.
        checkLock();
    }

    /**
     * Shows the dialog for changing the PIN code, or for setting it if none is set yet.
     */
    public void showChangePinDialog() {
        // Uses the in-memory pinCode without reloading, so the current PIN is the one last read by
        // the constructor or by checkLock.
        if (!"".equals(pinCode)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(activity, ResourceIds.pinDialogTheme));
            View dialogView = activity.getLayoutInflater().inflate(ResourceIds.pinDialogLayout, null);

            final TextView titleTextView = dialogView.findViewById(R.id.pin_title);
            final TextView firstPinTextView = dialogView.findViewById(R.id.pin_first_label);
            final TextView secondPinTextView = dialogView.findViewById(R.id.pin_second_label);
            final TextView thirdPinTextView = dialogView.findViewById(R.id.pin_third_label);
            final TextView errorTextView = dialogView.findViewById(R.id.pin_message);
            final EditText firstInputPin = dialogView.findViewById(R.id.pin_first_input);
            final EditText secondInputPin = dialogView.findViewById(R.id.pin_second_input);
            final EditText thirdInputPin = dialogView.findViewById(R.id.pin_third_input);
            final Button okButton = dialogView.findViewById(R.id.pin_ok);
            final Button cancelButton = dialogView.findViewById(R.id.pin_cancel);

            //Set focus on pin entry
            firstInputPin.requestFocus();

            //Configuration for change pin
            titleTextView.setText("Смена PIN кода");
            firstPinTextView.setText("Текущий PIN код");
            secondPinTextView.setText("Введите новый PIN код");
            thirdPinTextView.setText("Подтвердите новый PIN код");
            secondPinTextView.setVisibility(View.VISIBLE);
            thirdPinTextView.setVisibility(View.VISIBLE);
            secondInputPin.setVisibility(View.VISIBLE);
            thirdInputPin.setVisibility(View.VISIBLE);
            builder.setView(dialogView);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dInterface) {
                    dialogResult = FAILED;
                    dInterface.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();

            // Setup dialog buttons
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new PIN comes from the second field; the first holds the current PIN and
                    // the third the confirmation.
                    final String enteredPin = secondInputPin.getText().toString();

                    if (enteredPin.length() < minPinLength) {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setTextColor(Color.RED);
                        errorTextView.setText("Слишком короткий. Необходимо 5 цифр");

                    } else {
                        // A wrong current PIN only shows an error: it never goes through
                        // verifyAttempt, so it costs no attempt and starts no block.
                        if (enteredPin.equals(thirdInputPin.getText().toString()) && firstInputPin.getText().toString().equals(pinCode)) {
                            if (!isPinStrongEnough(enteredPin)) {
                                errorTextView.setVisibility(View.VISIBLE);
                                errorTextView.setTextColor(Color.RED);
                                errorTextView.setText("Слишком простой, придумайте что-нибудь поинтереснее");
                            } else {
                                // The store is written before the in-memory copy; both get the
                                // same text, because secondInputPin still holds enteredPin.
                                pinStore.put("pc", enteredPin);
                                pinCode = secondInputPin.getText().toString();

                                Toast.makeText(appContext, "PIN код успешно сменен", Toast.LENGTH_LONG).show();

                                dialogResult = FAILED;
                                dialog.dismiss();
                                return;
                            }
                        } else {
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setTextColor(Color.RED);
                            errorTextView.setText("Ошибка, проверьте правильность ввода");
                            //Restart from the beginning
                            firstInputPin.setText(null);
                            secondInputPin.setText(null);
                            thirdInputPin.setText(null);
                            firstInputPin.requestFocus();
                            return;
                        }
                    }

                    // Reached after a length or strength error; only the new-PIN fields are
                    // cleared, and the typed current PIN stays.
                    secondInputPin.setText(null);
                    thirdInputPin.setText(null);
                    secondInputPin.requestFocus();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogResult = FAILED;
                    dialog.dismiss();
                }
            });
            attachDismissListener(dialog);

            Window dialogWindow = dialog.getWindow();
            styleDialogWindow(dialogWindow, 0.5f);
            dialog.show();
        } else {
            // With no PIN yet, setup runs instead; cancelling it reports BLOCKED and so reaches
            // onAuthCancelled, unlike a cancelled change.
            showSetPinDialog();
        }
    }
}
