/*
 * Shows one message from a folder and offers actions on it. setup must supply the folder and
 * message before onEnter, which marks the message read, picks title and body text by message type
 * and adds the text view. updateMenu fills menu slots by type and folder, and onFieldSelected maps
 * the selected slot back to an action, so both switches must keep the same slot order.
 */
package unnamed;

import com.game.AppController;

public final class MessageReadScreen extends ScreenContainer implements FieldListener {
	private ChoiceItem view;
	private EntryStore folder;
	public Message message;
	public MessageReadScreen() {
		super("read message ", "back", "minimize");
		hasSubtitleBar = true;
	}

	public final void onEnter() {
		// Only an unread inbox message whose flags are not 1 lowers the unread counter and sends a
		// mark-as-read for its id; read is set afterwards in every case, so reopening never counts
		// twice.
		if ((folder == app.state.inbox) && !message.read && message.flags != 1) {
			app.state.unreadCount--;
			new StickerMessenger(app).markAsRead(message.messageId);
		}
		
		message.read = true;

		// Each known type gets its own title and explanatory text added to the body; other types
		// show the body alone.
		switch (message.type) {
			case 1: {
				view = new ChoiceItem(message.body, true, true);
				title = new StringBuffer().append("bulletin (").append(message.stickerName).append(") read").toString();
				break;
			}
			case 2: {
				this.title = "friendship request";
				this.view = new ChoiceItem(message.body.concat(new StringBuffer().append("\n\n").append(message.senderName).append(" wants to be friends with you. choose 'thumb up', to accept the friendship.").toString()), true, true);
				break;
			}
			case 3: {
				this.title = "read sticker request";
				this.view = new ChoiceItem(new StringBuffer().append(message.body).append("\n\n").append(message.senderName).append(" requests the sticker ").append(message.stickerName).append(" . choose 'thumb up', to stick the sticker on.").toString(), true, true);
				break;
			}
			case 4: {
				title = "read sticker request";				
				// In the sent folder the text is phrased from the sender's side, naming senderName
				// as the recipient.
				if (folder == AppController.getInstance().state.sentMessages) {
					view = new ChoiceItem(new StringBuffer().append("you sent ").append(message.senderName).append(" the sticker '").append(message.stickerName).append("' .").toString(), true, true);
				} else {
					view = new ChoiceItem(new StringBuffer().append(message.body).append("\n\n").append(message.senderName).append(TextUtil.format(" wants to stick the sticker '%s' on you. choose 'thumb up', to accept the sticker.", message.stickerName)).toString(), true, true);
				}
				break;
			}
			default: {
				view = new ChoiceItem(message.body, true, true);
				title = "read message ";
			}
		}
		
		view.setStyle(7, 3);
		addChild(view, this);
	}

	public final void onAction(int action) {
		switch (action) {
			case 6: {
				controller.minimize();
				break;
			}			
			case 7: {
				controller.showParent(this);
				break;
			}
		}

		// Every action, 6 and 7 included, is also passed on to handleKey.
		handleKey(action);
	}

	/**
	 * Slot 0 is always the reply, and each item carries a byte code with its label. For types
	 * without a case, the profile item is added only when app.hasCapability allows it for the
	 * sender.
	 */
	public final void updateMenu(StickerCarousel menu) {
		final String replyLabel = TextUtil.format("send reply to %s", message.senderName);
		final String profileLabel = TextUtil.format("show profile of %s", message.senderName);
		final String stickerLabel = TextUtil.format("show sticker %s", message.stickerName);

		switch (message.type) {
			case 1: {
				menu.setItem(0, replyLabel, (byte) 22);
				menu.setItem(1, profileLabel, (byte) 7);
				menu.setItem(2, stickerLabel, (byte) 17);
				menu.setCount(3);
				break;
			}
			case 2: {
				menu.setItem(0, replyLabel, (byte) 22);
				menu.setItem(1, "accept", (byte) 1);
				menu.setItem(2, profileLabel, (byte) 7);
				menu.setCount(3);
				break;
			}
			case 3: {
				menu.setItem(0, replyLabel, (byte) 22);
				menu.setItem(1, stickerLabel, (byte) 17);
				menu.setItem(2, "stick sticker on...", (byte) 1);
				menu.setItem(3, profileLabel, (byte) 7);
				menu.setCount(4);
				break;
			}
			case 4:
				menu.setItem(0, replyLabel, (byte) 22);

				if (folder == app.state.sentMessages) {
					menu.setItem(1, stickerLabel, (byte) 17);
					menu.setItem(2, profileLabel, (byte) 7);
					menu.setCount(3);
				} else {
					menu.setItem(1, "accept sticker", (byte) 1);
					menu.setItem(2, stickerLabel, (byte) 17);
					menu.setItem(3, profileLabel, (byte) 7);
					menu.setCount(4);
				}
				break;
			default: {
				menu.setItem(0, replyLabel, (byte) 22);
				menu.setCount(1);
				if (app.hasCapability(message.senderName, 2)) {
					menu.setItem(1, profileLabel, (byte) 7);
					menu.setCount(2);
				}
			}
		}
	}

	public final void setup(EntryStore store, Message msg) {
		message = msg;
		folder = store;
	}
	public final void onFieldSelected(UiItem field) {
		// Cases follow updateMenu's slots: for type 3 slot 1 is the sticker and slot 2 the
		// stick-on request; for a received type 4 slot 1 opens dialog 113; slot 3 exists only for
		// type 3 and received type 4, and is the profile in both.
		switch (controller.getMenuSelection()) {
			case 0: {
				controller.showComposer(message.senderName, this, Message.buildQuote(message), 0);
				break;
			}
			case 1: {
				switch (message.type) {
					case 3:
						new StickerProfileLoader(message.stickerName).load(app);
						break;
					case 4:
						if (folder == app.state.sentMessages)
							new StickerProfileLoader(message.stickerName).load(app);
						else
							controller.showDialog(113, message);
						break;
					case 2: {
						// Accepting a friendship sends a ConfirmRequest with first argument 0 and
						// the message under key msg; the type 3 request in slot 2 passes 2
						// instead.
						final ParamMap parameters = new ParamMap();
						parameters.put("msg", message);
						new ConfirmRequest(0, parameters, null).execute(app);
						break;
					}
					case 1:
					case 0:
						new ProfileLoader(message.senderName).start(app);
						break;
				}
				break;
			}
			case 2: {
				switch (message.type) {
					case 1:
						new StickerProfileLoader(message.stickerName).load(app);
						break;
					case 4:
						if (folder == app.state.sentMessages)
							new ProfileLoader(message.senderName).start(app);
						else
							new StickerProfileLoader(message.stickerName).load(app);
						break;
					case 3: {
						final ParamMap parameters = new ParamMap();
						parameters.put("msg", message);
						new ConfirmRequest(2, parameters, null).execute(app);
						break;
					}
					case 2:
						new ProfileLoader(message.senderName).start(app);
						break;
				}
				break;
			}
			case 3:
				new ProfileLoader(message.senderName).start(app);
				break;
		}

	}
}
