package OpenFlow.NBAPI;

import java.util.Hashtable;
import java.util.ResourceBundle;

import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

/**
 * Password manager that keeps passwords per authentication context string,
 * asks a {@link PasswordFetch} for missing passwords, or prompts for them.
 * {@code setClientPasssword(String, String)} allows passwords to be set for
 * specific contexts, and if {@code getPasswordRetain()} is 'true' fetched
 * passwords are retained. {@code setContextMap(ResourceBundle)} maps context
 * names and values to human readable strings.
 * 
 * @see ControllerContext.Authentication
 */
public class SimplePasswordAuthentication implements ControllerContext.Authentication {
	/**
	 * Hashtable refuses null keys and values, hence the null checks in setClientPasssword.
	 */
	public static class PasswordMap extends Hashtable<String, String> {
		private static final long serialVersionUID = 7485731470808044584L;
	}

	public interface PasswordFetch {
		/**
		 * Find the password for the specified parameters. This will be called if
		 * the context specific password is not in the internal map; if this
		 * call returns null a GUI prompt is created.
		 * 
		 * @param client_id
		 *            is the client ID of the controller context that needs
		 *            authentication.
		 * @param password
		 *            is the authentication data from the request.
		 * @param context
		 *            is the context passed into the
		 *            {@code authenReply(AuthenRequestPB, Builder, ControllerContext)} call.
		 * @return the password to be used for
		 *         {@code ControllerContext.Authentication.authenReply(AuthenRequestPB, Builder, ControllerContext)}
		 *         or 'null' if no password can be found.
		 */
		public String getClientPassword(String client_id, ValuesPB.ValuePB password, ControllerContext context);
	}

	public static final String EmptyContext = "";
	protected final PasswordMap client_pwd = new PasswordMap();
	protected ResourceBundle context_map = null;
	protected PasswordFetch password_fetch = null;
	protected boolean password_retain = true;

	/**
	 * @param new_pwd
	 *            is the password to use for the empty context.
	 */
	public void setClientPasssword(String new_pwd) {
		setClientPasssword(EmptyContext, new_pwd);
	}

	/**
	 * Set the password for a specific context string.
	 * 
	 * @param client_id
	 *            is the password context string key.
	 * @param new_pwd
	 *            is the password, or 'null' to remove it.
	 */
	public synchronized void setClientPasssword(String client_id, String new_pwd) {
		if (client_id != null) {
			// A null password removes the entry, because Hashtable.put would throw on null.
			if (new_pwd != null) {
				client_pwd.put(client_id, new_pwd);
			} else {
				client_pwd.remove(client_id);
			}
		}
	}

	public String getPassword() {
		return getPassword(EmptyContext);
	}

	public synchronized String getPassword(String client_id) {
		return client_pwd.get(client_id);
	}

	public synchronized ResourceBundle getContextMap() {
		return context_map;
	}

	/**
	 * @param new_value
	 *            maps the names and values of the request authentication
	 *            data to human readable strings.
	 */
	public synchronized void setContextMap(ResourceBundle new_value) {
		context_map = new_value;
	}

	/**
	 * Returns the bundle's String for txt if it has one, otherwise txt itself. Lookup failures
	 * such as a missing key also fall back to txt, and null gives an empty string.
	 */
	public synchronized String stringMap(String txt) {
		String ret_val = "";
		if (txt != null) {
			ret_val = txt;
			if (context_map != null) {
				try {
					Object map_value = context_map.getObject(txt);
					if (map_value instanceof String) {
						ret_val = map_value.toString();
					}
				} catch (Throwable t) {
				}
			}
		}
		return ret_val;
	}

	/**
	 * Builds the client_pwd key from the request's dictionary entries. An entry with name N and
	 * value V adds " N V", where each part is the ValuePB's toString mapped through stringMap.
	 */
	public String passwordContext(ValuesPB.ValuePB context) {
		String ret_val = "";
		if (context != null) {
			for (ValuesPB.NameValPB entry : context.getDictList()) {
				ValuesPB.ValuePB entry_name = entry.getName();
				ValuesPB.ValuePB entry_value = entry.getValue();
				ret_val += " " + stringMap(entry_name.toString());
				ret_val += " " + stringMap(entry_value.toString());
			}
		}
		return ret_val;
	}

	public synchronized void clearClientPassswords() {
		client_pwd.clear();
	}

	/**
	 * @return the mode for retaining passwords across calls, 'true' by
	 *         default.
	 */
	public synchronized boolean getPasswordRetain() {
		return (password_retain);
	}

	/**
	 * Whether or not fetched passwords should be remembered for reuse. If
	 * {@code new_value} is false any stored passwords are cleared.
	 * 
	 * @param new_value
	 *            'true' to remember passwords, 'false' not to.
	 */
	public synchronized void setPasswordRetain(boolean new_value) {
		// Turning retain off drops every stored password, including ones set directly with
		// setClientPasssword.
		synchronized (client_pwd) {
			password_retain = new_value;
			if (!password_retain) {
				// Clear when negated
				client_pwd.clear();
			}
		}
	}

	public PasswordFetch getPasswordFetch() {
		synchronized (client_pwd) {
			return password_fetch;
		}
	}

	/**
	 * Set the object to use to fetch passwords. 'null' is a valid value, in
	 * which case a GUI prompt is used when no password is stored.
	 * 
	 * @param new_value
	 *            will be used if no stored password exists
	 */
	public void setPasswordFetch(PasswordFetch new_value) {
		synchronized (client_pwd) {
			password_fetch = new_value;
		}
	}

	@Override
	public boolean authenReply(NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB request,
			NorthboundAPIPB.MessagePB.Builder reply, ControllerContext context) {
		boolean ret_val = false;
		ValuesPB.ValuePB pwd_context = request.getAuthenData();
		String password = getPassword(pwd_context, context);
		if (password != null) {
			// A reply element is added only when a password was found.
			NBInternalPB.AuthenReplyMessagePB.AuthenReplyPB.Builder reply_element = ProtoUtil.AddAuthenReplyElementBuilder(reply, request);
			ValuesPB.ValuePB.Builder authenData = reply_element.getAuthenDataBuilder();
			authenData.setAString(password);
			ret_val = true;
		}
		return ret_val;
	}

	/**
	 * Ignores the context and forgets every stored password.
	 */
	@Override
	public synchronized void resetAuthenData(ControllerContext context_ignored) {
		// Forget all stored passwords.
		client_pwd.clear();
	}

	/**
	 * Tries the stored password for this context, then PasswordFetch, then a GUI prompt. A failure
	 * in fetch or prompt is reported through context.error and the next step is tried. context
	 * must be non-null whenever no password is stored.
	 */
	protected String getPassword(ValuesPB.ValuePB pwd_context, ControllerContext context) {
		String context_string = passwordContext(pwd_context);
		String ret_val = getPassword(context_string);
		if (ret_val == null) {
			String for_id = context.getClientID();
			PasswordFetch fetcher = getPasswordFetch();
			String what = "Client ID " + for_id + " password" + context_string;
			if (fetcher != null) {
				try {
					ret_val = fetcher.getClientPassword(for_id, pwd_context, context);
				} catch (Throwable t) {
					context.error("Exception fetching password with " + fetcher + " for " + what, t);
				}
			}
			if (ret_val == null) {
				try {
					String message = "Enter " + for_id + " password" + context_string;
					ret_val = Utilities.GUIPromptForPasswordString(message);
				} catch (Throwable t) {
					context.error("Exception fetching password for " + what, t);
				}
			}
			// A fetched or prompted password is stored under the context string only while retain
			// is on.
			if ((ret_val != null) && getPasswordRetain()) {
				setClientPasssword(context_string, ret_val);
			}
		}
		return ret_val;
	}
}
