/*
 * Checks the inbox controller. getInbox must group the service's messages into one chat per other
 * user, newest chat first, count the chats with new messages, and record a change number.
 * onNewMessages must file pushed messages under the sender's chat, move that chat to the top and
 * tell the registered observers. The last test sorts 32 chats with repeated times plus one chat
 * that has no user and no messages. Each test starts a fresh SDK, so the inbox and the service
 * lists begin empty.
 */
package com.valvobex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valvobex.Sdk;
import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexService;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValvobexInboxControllerTest {

	private String me;
	private ValvobexInboxController inbox;

	@Before
	public void setUp() {
		Sdk.start();
		me = ValvobexPreferences.instance.userInfo.userId;
		inbox = ValvobexInboxController.instance;
	}

	/**
	 * A sender or recipient set to the current user's id marks the message as sent or received by
	 * this device's user.
	 */
	private static ValvobexMessage message(int messageId, String sender, String recipient, long time) {
		ValvobexMessage message = new ValvobexMessage();
		message.messageId = messageId;
		message.sender = Sdk.user(sender);
		message.recipient = Sdk.user(recipient);
		message.text = "message " + messageId;
		message.time = new Date(time);
		return message;
	}

	/**
	 * Lists the chat users in the controller's current order, which the tests compare with the
	 * expected order.
	 */
	private List<String> chatUsers() {
		List<String> users = new ArrayList<String>();
		for (ValvobexChat chat : inbox.getChats()) {
			users.add(chat.user.userId);
		}
		return users;
	}

	@Test
	public void getInboxListsTheChatsAndCountsThoseWithNewMessages() {
		// Three messages involve the current user, one sent at 3000 and two received at 2000 and
		// 1000. Message 9 passes between two other users and must form no chat.
		ValvobexService.instance.messages.addAll(List.of(message(3, me, "carl", 3000), message(2, "bob", me, 2000),
				message(1, "anna", me, 1000), message(9, "anna", "bob", 500)));
		inbox.onNewMessages(List.of(message(1, "anna", me, 1000)));
		inbox.getInbox(true);
		Sdk.idle();

		assertEquals(List.of("carl", "bob", "anna"), chatUsers());
		assertEquals(1, inbox.getNewChatsNumber());
		// The newest message that another user sent.
		assertEquals(2, ValvobexPreferences.instance.userInfo.messagesChangeNumber);
	}

	@Test
	public void newMessagesAreFiledUnderTheirSendersChatNewestChatFirst() {
		final List<ValvobexMessage> told = new ArrayList<ValvobexMessage>();
		ValvobexInboxController.registerObserver(new ValvobexInboxControllerObserver() {
			public void gotNewChats() {
			}

			public void gotNewMessages(List<ValvobexMessage> messages) {
				told.addAll(messages);
			}

			public void onUpdateDone() {
			}
		});
		ValvobexService.instance.messages.addAll(List.of(message(2, "bob", me, 2000), message(1, "anna", me, 1000)));
		inbox.getInbox(true);
		Sdk.idle();

		ValvobexMessage fromAnna = message(4, "anna", me, 4000);
		inbox.onNewMessages(List.of(fromAnna));
		// The new incoming message moves its sender's existing chat to the top and becomes that
		// chat's first message. Only this chat counts as new.
		assertEquals(List.of("anna", "bob"), chatUsers());
		assertSame(fromAnna, inbox.getChats().get(0).messages.get(0));
		assertEquals(1, inbox.getNewChatsNumber());

		// Two messages of a new sender open one chat.
		inbox.onNewMessages(List.of(message(6, "dan", me, 6000), message(5, "dan", me, 5000)));
		assertEquals(List.of("dan", "anna", "bob"), chatUsers());
		// The newer of the two, id 6, must lead the chat even though both arrived in one call, and
		// the new-chat count rises to two.
		assertEquals(6, inbox.getChats().get(0).messages.get(0).messageId);
		assertEquals(2, inbox.getNewChatsNumber());
		// The observer received every pushed message: one from the first push and two from the
		// second.
		assertEquals(3, told.size());
	}

	@Test
	public void chatsWithEqualTimesAndAChatWithoutUserOrMessagesStillSort() {
		List<ValvobexMessage> messages = new ArrayList<ValvobexMessage>();
		for (int i = 0; i < 32; i++) {
			// i % 2 * 1000 gives odd i the time 1000 and even i the time 0. The sixteen odd users
			// therefore fill the first half, user31 at index 0 down to user1 at index 15, and
			// user30 follows at index 16.
			messages.add(message(i + 1, "user" + i, me, i % 2 * 1000));
		}
		inbox.onNewMessages(messages);
		// Newest first; chats of the same time keep their order.
		assertEquals("user31", chatUsers().get(0));
		assertEquals("user1", chatUsers().get(15));
		assertEquals("user30", chatUsers().get(16));

		ValvobexChat empty = new ValvobexChat();
		// A chat with no user and no messages is placed at the top by hand. After the next push it
		// must sort to the end without failing, while the chat at 5000 leads.
		inbox.getChats().add(0, empty);
		inbox.onNewMessages(List.of(message(40, "anna", me, 5000)));
		assertEquals("anna", inbox.getChats().get(0).user.userId);
		assertSame(empty, inbox.getChats().get(inbox.getChats().size() - 1));
	}
}
