package com.lanvebex.catrgn.engine.connector.configuration.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;

import java.util.List;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/**
 * The input types offered when a report is made: the administrator's default list (only an administrator
 * may set it) and each user's own list, which falls back to the default while the user has none.
 */
class InputTypesPropertyTest {

	/**
	 * The role string alone decides whether the request may write public preferences.
	 */
	private static RequestNfo request(String user, String role) {
		Context ctx = new Context(user);
		ctx.setRole(role);
		return RequestNfoFactory.newInstance().createRequest(ctx, null);
	}

	@Test
	void theUserListFallsBackToTheAdministratorsDefault() throws Exception {
		// The administrator role may set the public default; the leader role may not.
		RequestNfo admin = request("it-admin", "ctx::VPLMAdmin.Company.Default");
		RequestNfo user = request("it-user", "ctx::Leader.Company.Default");

		// A non-administrator's write to the public default is refused outright.
		assertThrows(PreferenceManager.PreferenceException.class,
				() -> new PreferenceUtil(user).savePublicProperty("preference_DefaultInputTypes", "PLM.Part"));

		new PreferenceUtil(admin).savePublicProperty("preference_DefaultInputTypes", "PLM.Document,Standard.String");
		assertEquals("PLM.Document,Standard.String", new DefaultInputTypesProperty(user).getValue());
		// While the user has no list of their own, the default is read and split at commas.
		assertEquals(List.of("PLM.Document", "Standard.String"), new UserInputTypesProperty(user).getSelectedValues());

		// Blanks around the commas are trimmed.
		new PreferenceUtil(user).setUserPreferenceProperty("preference_InputTypes", "PLM.Task , Standard.Integer");
		assertEquals(List.of("PLM.Task", "Standard.Integer"), new UserInputTypesProperty(user).getSelectedValues());
		// One user's own list never shows through for another user.
		assertEquals(List.of("PLM.Document", "Standard.String"), new UserInputTypesProperty(admin).getSelectedValues());

		// An empty list counts as none, so the default applies again.
		new PreferenceUtil(user).setUserPreferenceProperty("preference_InputTypes", "");
		assertEquals("PLM.Document,Standard.String", new UserInputTypesProperty(user).getValue());
		new PreferenceUtil(admin).savePublicProperty("preference_DefaultInputTypes", ""); // the store is shared with other tests
	}
}
