package com.ixvotec.gamebox.ui.game.activedialog;

import android.app.Activity;
import android.content.Context;

/**
 * 弹框工厂类
 */
public class ActiveDialogFactory {
    public static final int DIALOG_TYPE_ONE=1;
    public static final int DIALOG_TYPE_TWO=2;
    public static final int DIALOG_TYPE_THREE=3;
    public static final int DIALOG_TYPE_FOUR=4;

    private ActiveDialogFactory(){}

    /**
     * dialogKind picks the dialog (3, 5, 9 or 10) and dialogType picks the binder. Any other kind,
     * type 4 or any unknown type returns null. Types 2 and 3 throw IllegalArgumentException when
     * the chosen dialog is not of layout A or B.
     */
    public static ProblemDialog.ProblemDialogBinder createDialogBinder(Activity activity,int dialogKind,int dialogType){
        ProblemDialog dialog=createBaseDialog(activity,dialogKind);

        if (dialog!=null) {
            switch (dialogType) {
                case DIALOG_TYPE_ONE:
                    return new ExitProblemDialogOne.ExitProblemSceneOne(activity,dialog);
                case DIALOG_TYPE_TWO:
                    return new GameProblemDialogLayoutA.BinderLayoutA(activity,dialog);
                case DIALOG_TYPE_THREE:
                    return new GameProblemDialogLayoutB.BinderLayoutB(activity,dialog);
            }
        }

        return null;
    }

    private static ProblemDialog createBaseDialog(Context context,int dialogKind){
        switch (dialogKind){
            case 3:
                return new ExitProblemDialogThree(context);
            case 5:
                return new ExitProblemDialogFive(context);
            case 10:
                return new ExitProblemDialogTen(context);
            case 9:
                return new ExitProblemDialogNine(context);
        }

        return null;
    }


}
