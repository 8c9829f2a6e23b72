/*
 * Collects an email address, which is required, and an optional phone number and event code for
 * inviting a new member identified by a Bluetooth id. Each field is edited on a separate EditForm
 * opened from the "edit" menu item. "save and continue" checks that the email is not blank and
 * then passes all four values to dialog 141.
 */
package unnamed;

import java.util.Hashtable;

public final class InviteForm extends ScreenContainer implements FieldListener {

    /**
     * Kept from the constructor and sent as "btid" with the invite.
     */
    private String btid;

    private TextInputItem phoneField;
    private TextInputItem eventField;
    private TextInputItem emailField;


    public InviteForm(String nickname,String id,String eventCode){

        // The right soft key label is empty, so only back has an action.
        super(nickname.concat(" invite"),"back","");

        emailField=new TextInputItem("email (required):","");
        emailField.setTitle("please ask the new member for:",false);

        phoneField=new TextInputItem("phone number (optional):","");
        // The event field starts out filled with the passed event code.
        eventField=new TextInputItem("event code (optional):",eventCode);
        eventField.setTitle("where did you meet?",false);


        addChild(this.emailField,this);
        addChild(this.phoneField,this);
        addChild(this.eventField,this);
        // Focus is reset and then moved forward once after the three fields are added.
        resetFocus();
        moveFocus(true);

        // Set after the fields are added. Nothing in the constructor reads it.
        btid=id;

    }

    public final void onAction(int key){

        // The key goes to the container's handling before the back check, which is the reverse of
        // the order the other screens use.
        handleKey(key);

        switch(key){

            case 7:
                controller.showParent(this);
                break;

            default:
                break;
        }
    }

    public final void updateMenu(StickerCarousel menu){
        // Menu indices 0 and 1 correspond to the cases in onFieldSelected.
        menu.setItem(0,"edit",(byte)10);
        menu.setItem(1,"save and continue",(byte)1);
        menu.setCount(2);
    }

    public final void onFieldSelected(UiItem option){

        switch(controller.getMenuSelection()){

            // Opens the editor for whichever field is currently selected. The last argument
            // differs for each field: 1 for email, 2 for phone and 8 for event.
            case 0:

                if(option==emailField){
                    controller.setCurrentDisplayable(new EditForm("email address",emailField,this,1));
                    return;
                }

                if(option==phoneField){
                    controller.setCurrentDisplayable(new EditForm("phone number",phoneField,this,2));
                    return;
                }
                if(option==eventField){
                    controller.setCurrentDisplayable(new EditForm("event code",eventField,this,8));
                    return;
                }
                break;

            case 1:

                // Null, empty and whitespace-only email values are all rejected with a message.
                if(!(emailField.getText()==null) && !(emailField.getText().trim().equals(""))){

                    // Phone and event are sent as they are, so they may be empty strings.
                    Hashtable params=new ParamMap();
                    params.put("btid",btid);
                    params.put("email",emailField.getText());
                    params.put("event",eventField.getText());
                    params.put("telnr",phoneField.getText());

                    controller.showDialog(141,params);
                }else{
                    controller.showMessage("please enter the new members email.");
                }
                break;

            default:
                break;

        }
    }
}
