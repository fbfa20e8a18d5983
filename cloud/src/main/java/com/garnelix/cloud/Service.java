/*
 * Keeps one process-wide client that registers this instance with a remote SOAP web service, polls
 * it for commands, and pushes instance details, page contents and notifications back. start()
 * checks the credentials and starts two timers. Ticks of the status timer send the registration
 * call and pass any returned commands to handleRequests; the daily timer fetches the server's
 * allowed refresh range. handleRequests keeps only commands addressed to this instance's
 * identifier and hands each to a method that runs the application's registered callback on its own
 * low-priority thread. Every outbound call is built by createRequest or
 * createAuthenticatedRequest, gets the API key and level added, and goes through sendRequest;
 * configure must be called before start.
 */
package com.garnelix.cloud;

import com.garnelix.cloud.service.RequestParser;
import com.garnelix.cloud.handlers.CommandReceivedHandler;
import com.garnelix.cloud.handlers.DetailsRequestHandler;
import com.garnelix.cloud.handlers.ExceptionOccurredHandler;
import com.garnelix.cloud.handlers.InputValueChangedHandler;
import com.garnelix.cloud.handlers.PageCommandReceivedHandler;
import com.garnelix.cloud.handlers.PageRequestHandler;
import com.garnelix.cloud.model.CommandItem;
import com.garnelix.cloud.model.DateInputItem;
import com.garnelix.cloud.model.DateTime;
import com.garnelix.cloud.model.DateTimeInputItem;
import com.garnelix.cloud.model.Group;
import com.garnelix.cloud.model.Groups;
import com.garnelix.cloud.model.Item;
import com.garnelix.cloud.model.NotificationPriority;
import com.garnelix.cloud.model.NumberInputItem;
import com.garnelix.cloud.model.PageItem;
import com.garnelix.cloud.model.PickListInputItem;
import com.garnelix.cloud.model.PickListItem;
import com.garnelix.cloud.model.PickListItems;
import com.garnelix.cloud.model.SimpleItem;
import com.garnelix.cloud.model.Time;
import com.garnelix.cloud.model.TextInputItem;
import com.garnelix.cloud.model.TimeInputItem;
import com.garnelix.cloud.soap.CommandType;
import com.garnelix.cloud.soap.ComputerDetails;
import com.garnelix.cloud.soap.GroupDetails;
import com.garnelix.cloud.soap.InstanceDetails;
import com.garnelix.cloud.soap.ItemDetails;
import com.garnelix.cloud.soap.ItemType;
import com.garnelix.cloud.soap.NamedItem;
import com.garnelix.cloud.soap.NotificationLevel;
import com.garnelix.cloud.soap.PluginPage;
import com.garnelix.cloud.soap.RemoteCommand;
import com.garnelix.cloud.soap.ServerInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton reached only through getInstance(), since the constructor is private; its state is
 * shared by the timer threads and the per-request worker threads it spawns.
 */
public final class Service {

	/**
	 * Created lazily on the first getInstance() call and never replaced afterwards.
	 */
	private static Service instance = null;

	/**
	 * Set by start() and cleared by stop(); every timer tick and worker thread checks it first, so
	 * work queued before a stop exits without sending anything.
	 */
	boolean started = false;

	String name = "Unnamed Instance";

	String group = "Default";

	String description = "No description";

	boolean notifyWhenOffline;

	/**
	 * Optional suffix mixed into getInstanceIdentifier(); null or blank values are ignored there,
	 * and the four-argument configure passes null.
	 */
	private String instanceIdentifier = "";

	String username;

	private String password;

	private String apiKey;

	private String dedicatedServerName;

	private Timer statusTimer, dailyTimer;

	private TimerTask statusTask, dailyTask;

	/**
	 * Starts true; the first status tick clears it without sending a registration, so
	 * RegisterInstance is first sent on the second tick.
	 */
	boolean needsRegistration = true;

	/**
	 * Guarded by registrationLock; true while a status-tick worker is running, so overlapping
	 * ticks return at once instead of polling in parallel.
	 */
	boolean registering = false;

	final Object registrationLock = new Object();
	
	/**
	 * idleCount counts consecutive polls that returned no commands; currentInterval is the status
	 * timer period in seconds, moved between minInterval and maxInterval by adjustTimer().
	 */
	private int idleCount, currentInterval;

	/**
	 * Defaults in seconds, overwritten by the server's refresh range each time the daily task gets
	 * a ServerInfo response.
	 */
	int maxInterval = 15, minInterval = 5;
	
	/**
	 * Set in start() and used by getUptime() as the zero point.
	 */
	private long startTime;

	/**
	 * One formatter per thread, because SimpleDateFormat is not thread-safe and each notification
	 * is sent from a new thread.
	 */
	private static final ThreadLocal<SimpleDateFormat> timestampFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmss"));

	/**
	 * Checked and set under the Service monitor in requestDetails, so only one details upload runs
	 * at a time.
	 */
	private boolean detailsRequestInProgress;

	/**
	 * Last groups passed to setDetails; read by the details worker after onDetailsRequest returns,
	 * so a handler that calls setDetails there sends fresh data.
	 */
	private Groups details;

	private ExceptionOccurredHandler exceptionOccurredHandler;

	private DetailsRequestHandler detailsRequestHandler;

	private CommandReceivedHandler commandReceivedHandler;

	private PageCommandReceivedHandler pageCommandReceivedHandler;

	private PageRequestHandler pageRequestHandler;

	InputValueChangedHandler inputValueChangedHandler;

	private Service() {

	}

	/**
	 * Synchronized so that two threads calling it at the same moment cannot each create an
	 * instance.
	 */
	public static final synchronized Service getInstance() {

		if (instance == null) {

			instance = new Service();

		}

		return instance;

	}
	
	public final void configure(String name, String group, String description, boolean notifyWhenOffline) {
	  
	  configure(name, group, description, notifyWhenOffline, null);
	  
	}
	
	/**
	 * Throws straight to the caller, not through the exception handler, when the service is
	 * running; after stop() it can be called again.
	 */
	public final void configure(String name, String group, String description, boolean notifyWhenOffline, String instanceIdentifier) {

		if (isStarted()) {

			throw new RuntimeException("Can not call configure after the service is started.");

		}

		this.name = name;

		this.group = group;

		this.description = description;

		this.notifyWhenOffline = notifyWhenOffline;
		
		this.instanceIdentifier = instanceIdentifier;

	}

	public final void start(String username, String password, String apiKey) {
		
		start(username, password, apiKey, null);
	  
	}

	/**
	 * Any failure inside, including the credential checks, goes to the exception handler instead
	 * of the caller, so a rejected start shows up only as a reported exception with started still
	 * false.
	 */
	public final void start(String username, String password, String apiKey, String dedicatedServerName) {

		try {

			// Restarting cancels the old timers before new ones are made, so two sets of timers
			// never poll at once.
			if (isStarted()) {

				stop();

			}

			this.username = username;

			this.password = password;

			this.apiKey = apiKey;
			
			this.dedicatedServerName = dedicatedServerName;

			// Both values must have at least six characters after trimming; for example "abc12"
			// fails as an invalid username. The fields are assigned before this check, so rejected
			// values stay stored.
			if ((this.username == null) || (this.username.trim().length() < 6)) {

				throw new RuntimeException("Invalid username");

			} else if ((this.password == null) || (this.password.trim().length() < 6)) {

				throw new RuntimeException("Invalid password");

			}

			// Set before the timers exist so the first tick, which runs at once, sees the service
			// as started.
			started = true;
			
			startTime = System.currentTimeMillis();

			statusTimer = new Timer();

			dailyTimer =  new Timer();

			// Built by createStatusTask because adjustTimer throws the task away and builds a
			// fresh one whenever the interval changes.
			statusTask = createStatusTask();

			// Runs at once and then every 24 hours, and does its network work on a separate thread
			// so the timer thread is never held up by a slow request.
			dailyTask = new TimerTask() {

				@Override
				public final void run() {

					if (!started) {

						return;

					}

					Thread t = new Thread() {
						
						public final void run() {

							try {

								// Cancel if the service was stopped.

								if (!started) {

									return;

								}

								final String METHOD_NAME= "GetServerInfo";

								// Add the username

								SoapObject rpc = createRequest(METHOD_NAME);

								rpc.addProperty("username", username);

								addApiKey(rpc);

								addApiLevel(rpc);

								Object response = sendRequest(rpc, METHOD_NAME);

								// A non-object response, such as a fault or an empty reply, leaves
								// the current interval range unchanged.
								ServerInfo si = (response instanceof SoapObject) ? new ServerInfo((SoapObject)response) : null;

								if (si != null) {

									minInterval = si.minRefreshInterval;

									maxInterval = si.maxRefreshInterval;

									// Called so that a new minimum or maximum takes effect at once
									// instead of waiting for the next poll.
									adjustTimer();

								}

							} catch (Exception ex) {

								reportException(ex);

							}

						}

					};

					// Worker threads run just below normal priority so the host application's own
					// threads take precedence.
					t.setPriority(Thread.NORM_PRIORITY - 1);

					t.start();

				}

			};

			// Polling always starts at five seconds, whatever range a previous run received from
			// the server.
			currentInterval = 5;

			// First poll fires immediately; the period is in milliseconds, so 5 seconds becomes
			// 5000.
			statusTimer.scheduleAtFixedRate(statusTask, 0, 1000 * currentInterval);
			
			dailyTimer.scheduleAtFixedRate(dailyTask, 0, 24 * 60 * 60 * 1000);

		} catch (Exception ex) {

			reportException(ex);

		}

	}


	/**
	 * Credentials are cleared whether or not the service was running, so getUsername() returns
	 * null afterwards and a later start must pass them again.
	 */
	public final void stop() {

		try {

			if (started) {

				started = false;

				// Timer.cancel lets a task that is already running finish, and threads it started
				// keep going; the started checks inside them are what stop further work.
				statusTimer.cancel();

				statusTimer.purge();

				dailyTimer.cancel();

				dailyTimer.purge();

			}

		} catch (Exception ex) {

			reportException(ex);

		}
		
		username = null;
		
		password = null;
		
		apiKey = null;
		
		dedicatedServerName = null;

	}

	public final void setExceptionOccurredHandler(ExceptionOccurredHandler exceptionOccurredHandler) {

		this.exceptionOccurredHandler = exceptionOccurredHandler;

	}

	public final void setDetailsRequestHandler(DetailsRequestHandler detailsRequestHandler) {

		this.detailsRequestHandler = detailsRequestHandler;

	}

	public final void setCommandReceivedHandler(CommandReceivedHandler commandReceivedHandler) {

		this.commandReceivedHandler = commandReceivedHandler;

	}

	public final void setPageCommandReceivedHandler(PageCommandReceivedHandler pageCommandReceivedHandler) {

		this.pageCommandReceivedHandler = pageCommandReceivedHandler;

	}
	
	public final void setPageRequestHandler(PageRequestHandler pageRequestHandler) {

		this.pageRequestHandler = pageRequestHandler;

	}

	public final void setInputValueChangedHandler(InputValueChangedHandler inputValueChangedHandler) {
	  
	  this.inputValueChangedHandler = inputValueChangedHandler;
	  
	}

	public final boolean isStarted() {

		return started;

	}

	public final String getDescription() {

		return description;

	}

	public final void setDescription(String description) {

		this.description = description;

	}

	public final String getName() {

		return name;

	}

	public final String getGroup() {

		return group;

	}

	public final String getUsername() {

		return username;

	}
	

  public final String getDedicatedServerName() {
    return dedicatedServerName;
  }

	/**
	 * Only stores the groups; nothing is sent until the server asks for computer details and
	 * requestDetails runs.
	 */
	public final void setDetails(Groups details) {

		this.details = details;

	}

	/**
	 * Returns at once; the upload runs on a background thread, and failures reach only the
	 * exception handler.
	 */
	public final void setPageDetails(final int pageId, final Groups pageDetails) {

		try {

			Thread t = new Thread() {

				public final void run() {

					try {

						final String METHOD_NAME = "SetPluginPageDetails";

						// Add authentication

						SoapObject rpc = createAuthenticatedRequest(METHOD_NAME);

						addApiKey(rpc);

						addApiLevel(rpc);

						addComputerIdentifier(rpc);

						rpc.addProperty("pageId", pageId);

						PropertyInfo pi = new PropertyInfo();

						pi.name = "pageDetails";

						pi.type = PluginPage.class;

						// createPageDetails returns null for null groups, so the server then
						// receives the page id with empty details.
						pi.setValue(createPageDetails(pageId, pageDetails));

						rpc.addProperty(pi);

						sendRequest(rpc, METHOD_NAME);

					} catch (Exception ex) {

						reportException(ex);

					}

				}

			};

			t.setPriority(Thread.NORM_PRIORITY - 1);

			t.start();

		} catch (Exception ex) {

			reportException(ex);

		}

	}

	public final void sendNotificationToAllDevices(final String message, final NotificationPriority priority) {

		try {

			Thread t = new Thread() {

				public final void run() {

					try {

						// Figure out the priority

						NotificationLevel notificationPriority = NotificationLevel.NORMAL;

						// Any other value, including null, keeps the NORMAL level set above.
						if (priority == NotificationPriority.CRITICAL) {

							notificationPriority = NotificationLevel.CRITICAL;

						} else if (priority == NotificationPriority.ELEVATED) {

							notificationPriority = NotificationLevel.ELAVATED;

						} else if (priority == NotificationPriority.LOW) {

							notificationPriority = NotificationLevel.LOW;

						}

						final String METHOD_NAME = "SendNotification";

						// Add authentication

						SoapObject rpc = createAuthenticatedRequest(METHOD_NAME);

						addApiKey(rpc);

						addApiLevel(rpc);

						addComputerIdentifier(rpc);

						// The identifier has one-second resolution, so two notifications sent in
						// the same second carry the same identifier.
						rpc.addProperty("notificationIdentifier", "CLOUD_" + timestampFormat.get().format(new Date()));

						rpc.addProperty("priority", notificationPriority.toString());

						rpc.addProperty("message", message);

						sendRequest(rpc, METHOD_NAME);

					} catch (Exception ex) {

						reportException(ex);

					}

				}

			};

			t.setPriority(Thread.NORM_PRIORITY - 1);

			t.start();

		} catch (Exception ex) {

			reportException(ex);

		}

	}

	/**
	 * Derived again on every call from the current username, name, group and optional suffix, so
	 * it stays the same across restarts only while those values are unchanged.
	 */
	public final String getInstanceIdentifier() {

		StringBuilder result = new StringBuilder();

		try {

			// A null username (before start or after stop), name or group throws a
			// NullPointerException here, which is rethrown below as a "not configured" error.
			result.append(username.trim().toLowerCase()).append("_");

			result.append(name.trim().toLowerCase()).append("_").append(group.trim().toLowerCase());

			// Example: username "user01", name "Web", group "Default" and no suffix give
			// "user01_web_default", which is then hashed.
			if ((instanceIdentifier != null) && (instanceIdentifier.trim().length() > 0)) {

			  result.append("_").append(instanceIdentifier.trim().toLowerCase());
			  
			}

		} catch (Exception ex) {

			throw new RuntimeException("Unable to get the instance identifier, service not configured");

		}

		// The result is the fixed prefix followed by 32 lowercase hex characters of the MD5 digest
		// of that string.
		return md5Identifier("cloud_", result.toString());

	}

	/**
	 * Exceptions are dropped silently when no handler is set; no path in this class rethrows them.
	 */
	private final void reportException(Exception ex) {

		if (this.exceptionOccurredHandler != null) {

			this.exceptionOccurredHandler.onExceptionOccurred(ex);

		}

	}

	/**
	 * Hex-encodes an MD5 digest behind a prefix; any digest or encoding failure is wrapped in a
	 * RuntimeException.
	 */
	private static String md5Identifier(String prefix, String value) {

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(value.getBytes("ASCII"));

			byte[] digest = md.digest();

			StringBuilder result = new StringBuilder(prefix);

			for (int i = 0; i < digest.length; i++) {

				// ORing with 0xFFFFFF00 always gives eight hex digits, so taking the last two
				// keeps a leading zero: byte 0x0A becomes "ffffff0a", then "0a".
				String s = Integer.toHexString(digest[i] & 0x000000FF | 0xFFFFFF00).substring(6);

				result.append(s);

			}

			return result.toString();

		} catch (Exception ex) {

			throw new RuntimeException(ex);

		}

	}

	/**
	 * Receives the commands from one poll. An empty poll raises idleCount and a non-empty one
	 * resets it to zero, and adjustTimer uses the count to slow down or speed up polling.
	 */
	private final void handleRequests(RemoteCommand[] commands) {

		try {

			if ((commands == null) || (commands.length == 0)) {

				idleCount++;
				
				return;

			}
			
			idleCount = 0;

			for (RemoteCommand command : commands) {

				try {

					// Incomplete entries are skipped instead of failing the whole batch.
					if ((command == null) || (command.command == null) || (command.computerIdentifier == null)) {

						continue;

					}

					// Commands meant for another instance under the same account are ignored.
					if (!command.computerIdentifier.equals(getInstanceIdentifier())) {

						continue;

					}

					CommandType commandType = command.command;

					if (commandType == CommandType.GET_COMPUTER_DETAILS) {

						// Start a new request for details.

						requestDetails();

					} else if (commandType == CommandType.PLUGIN_PAGE_COMMAND) {

						handlePageCommand(command.arguments, command.mobileDeviceIdentifier);

					} else if (commandType == CommandType.PLUGIN_COMMAND) {

						handleCommand(command.arguments, command.mobileDeviceIdentifier);

					} else if (commandType == CommandType.GET_PLUGIN_PAGE) {

						handlePageRequest(command.arguments, command.mobileDeviceIdentifier);
	          
					} else if (commandType == CommandType.STOP_MONITORING_SERVICE) {

						// Polling stops before the exception is raised, so the thrown message
						// reaches the handler with the service already stopped.
						stop();
						
						// A null or blank argument is reported as "Unknown exception"; otherwise
						// the argument text becomes the exception message.
						String message = "Unknown exception";
						
						if (command.arguments != null) {
						  
						  message = (command.arguments.trim().length() == 0) ? message : command.arguments;
						  
						} 
						
						// Caught by the per-command catch below and passed to the exception
						// handler; the loop then continues with the remaining commands.
						throw new RuntimeException(message);

					} else if (commandType == CommandType.DISABLE_MONITORING_SERVICE) {

						stop();
						
					} else if (commandType == CommandType.CHANGE_PASSWORD) {

						// Both this branch and the next pass the arguments to acknowledgeCommand,
						// which stores the second field as the new password and confirms the
						// request id.
						acknowledgeCommand(command.arguments);

					} else if (commandType == CommandType.REPLACE_DEVICE_IDENTIFIER) {

						acknowledgeCommand(command.arguments);

					} else if (commandType == CommandType.PLUGIN_INPUT_TEXT) {

					  handleInputValueChanged(command.arguments, ItemType.INPUT_TEXT);

					} else if (commandType == CommandType.PLUGIN_INPUT_NUMBER) {

					  handleInputValueChanged(command.arguments, ItemType.INPUT_NUMBER);

					} else if (commandType == CommandType.PLUGIN_INPUT_DATE) {

					  handleInputValueChanged(command.arguments, ItemType.INPUT_DATE);

					} else if (commandType == CommandType.PLUGIN_INPUT_TIME) {

					  handleInputValueChanged(command.arguments, ItemType.INPUT_TIME);
					  
					} else if (commandType == CommandType.PLUGIN_INPUT_DATETIME) {

					  handleInputValueChanged(command.arguments, ItemType.INPUT_DATETIME);
					  
					} else if (commandType == CommandType.PLUGIN_INPUT_PICKLIST) {

					  handleInputValueChanged(command.arguments, ItemType.INPUT_PICKLIST);
					  					  
					}

				} catch (Exception ex) {

					reportException(ex);

				}

			}

		} catch (Exception ex) {

			reportException(ex);

		}

	}

	/**
	 * Expects exactly three fields: the plugin class name, the input id and the new value. The
	 * value is parsed according to valueType and passed on a new thread to the matching callback.
	 */
	private void handleInputValueChanged(String commandArgs, ItemType valueType) {
	  
	  // String.split drops trailing empty strings, so an empty value in the last field leaves two
	  // parts and is reported as invalid.
	  String[] parts = commandArgs.split("\\[>x1x2x3x4x5<\\]");
	  
	  if ((parts == null) || (parts.length != 3)) {
	    
	    reportException(new RuntimeException("Invalid number of arguments received on input text."));
	    
	    return;
	    
	  }

	  String type = parts[0];
	  
	  // Commands naming a different class are silently ignored, like those in the other command
	  // handlers.
	  if (!this.getClass().getCanonicalName().equals(type)) {
	    
	    // Don't process the request.
	    
	    return;
	    
	  }
	  
	  final String inputId = parts[1];
	  
	  final String value = parts[2];

	  if (inputValueChangedHandler != null) {
	    
	    if (inputId == null) {
	      
	      reportException(new RuntimeException("Called inputValueChanged for type " + valueType + " with null input id."));
	      
	    }
	    
	    // Each parse failure below is reported and that callback is skipped; the outer catch
	    // reports any exception the handler throws.
	    new Thread() {
	      
	      public void run() {

	        try {
	          
	          switch (valueType) {
	          
	          case INPUT_TEXT:
	            
	            inputValueChangedHandler.onTextInputValueChanged(inputId, ((value == null) ? "" : value));
	            
	            break;
	            
	          case INPUT_NUMBER:
	            
	            try {
	              
	              // Parsed as a base-ten int, so an empty, decimal or out-of-range value reports a
	              // NumberFormatException.
	              inputValueChangedHandler.onNumericInputValueChanged(inputId, Integer.parseInt(value));
	              
	            } catch (NumberFormatException ex) {
	              
	              reportException(ex);
	              
	            }
	            
	            break;
	            
	          case INPUT_DATE:
	            
	            try {
	              
	              inputValueChangedHandler.onDateInputValueChanged(inputId, com.garnelix.cloud.model.Date.parse(value));
	              
	            } catch (ParseException ex) {

	              reportException(ex);
	              
	            }
	            
	            break;
	            
	          case INPUT_TIME:

	            try {
	              
	              inputValueChangedHandler.onTimeInputValueChanged(inputId, Time.parse(value));
	              
	            } catch (ParseException ex) {
	              
	              reportException(ex);
	              
	            }            
	            
	            break;
	            
	          case INPUT_DATETIME:

              try {
                
                inputValueChangedHandler.onDateTimeInputValueChanged(inputId, DateTime.parse(value));
                
              } catch (ParseException ex) {
                
                reportException(ex);
                
              }
	            
	            break;
	            
	          case INPUT_PICKLIST:
	                      
              try {
                
                // Here the value is the picked entry's numeric id, the same number createGroup
                // sends as the pick list value.
                inputValueChangedHandler.onPickListInputValueChanged(inputId, Integer.parseInt(value));
                
              } catch (NumberFormatException ex) {

                reportException(ex);
                
              }
	            
	            break;
	            
	          }
	          
	        } catch (Exception ex) {
	          
	          reportException(ex);
	          
	        }
	        
	      }
	      
	    }.start();
	    
	  }
	  
	}

  /**
   * Runs the details handler and uploads the result on a background thread, so the polling thread
   * that received the command is not blocked.
   */
  private final void requestDetails() {

		try {
			
			Thread t = new Thread() {
				
				public final void run() {
					
					// A details request arriving while one is in progress is dropped, not
					// queued. Once set, the flag is cleared in finally on every path.
					synchronized (Service.this) {
						
						if (detailsRequestInProgress) {

							return;
							
						}
						
						detailsRequestInProgress = true;
						
					}
					
					try {
						
						if (detailsRequestHandler != null) {

							// Runs before the groups are read, so a handler that calls setDetails
							// here has its new data uploaded.
							detailsRequestHandler.onDetailsRequest();
							
						}
						
						SoapObject rpc = createAuthenticatedRequest("SetInstanceDetails");

						addApiKey(rpc);

						addApiLevel(rpc);

						addComputerIdentifier(rpc);

						PropertyInfo pi = new PropertyInfo();

						pi.name = "details";

						pi.type = InstanceDetails.class;

						InstanceDetails id = new InstanceDetails();
						
						id.setApiLevel(0);
						
						id.setClientType(4);
						
						id.setComputerIdentifier(getInstanceIdentifier());

						id.setUptime(getUptime());

						// createGroups returns an empty list for null details, so an instance that
						// never called setDetails uploads no groups.
						id.setGroups(createGroups(details));

						pi.setValue(id);

						rpc.addProperty(pi);
						
						sendRequest(rpc, "SetInstanceDetails");
						
					} catch (Exception ex) {

						reportException(ex);

					} finally {

						// Cleared on every exit from the try, including failures, so a failed
						// upload does not block later detail requests.
						detailsRequestInProgress = false;
						
					}
					
				}

			};

			t.setPriority(Thread.NORM_PRIORITY - 1);
			
			t.start();
			
		} catch (Exception ex) {

			reportException(ex);

		}
		
	}

	/**
	 * Expects the class name, a page id and a command id; a short array or non-numeric id throws
	 * and is reported.
	 */
	private final void handlePageCommand(final String commandArgs, final String deviceIdentifier) {

		try {
			
			Thread t = new Thread() {
				
				public final void run() {
					
					try {

						String[] parts = commandArgs.split("\\[>x1x2x3x4x5<\\]");
						
						String type = parts[0];
						
						if (!Service.this.getClass().getCanonicalName().equals(type)) {
							
							// Don't process the request.
							
							return;
							
						}
						
						int pageId = Integer.parseInt(parts[1]);

						int commandId = Integer.parseInt(parts[2]);

						// Checked only after parsing, so malformed arguments are reported even
						// when no handler is set.
						if (pageCommandReceivedHandler == null) {
							
							return;
							
						}
						
						pageCommandReceivedHandler.onPageCommandReceived(pageId, commandId, deviceIdentifier);
						
					} catch (Exception ex) {

						reportException(ex);

					}
					
				}

			};

			t.setPriority(Thread.NORM_PRIORITY - 1);
			
			t.start();
			
		} catch (Exception ex) {

			reportException(ex);

		}
		
	}
	
	/**
	 * Expects the class name and a numeric command id; the mobile device id is passed through
	 * unchanged.
	 */
	private final void handleCommand(final String commandArgs, final String deviceIdentifier) {

		try {
			
			Thread t = new Thread() {
				
				public final void run() {
					
					try {

						String[] parts = commandArgs.split("\\[>x1x2x3x4x5<\\]");
						
						String type = parts[0];
						
						if (!Service.this.getClass().getCanonicalName().equals(type)) {
							
							// Don't process the request.
							
							return;
							
						}

						int commandId = Integer.parseInt(parts[1]);

						if (commandReceivedHandler == null) {
							
							return;
							
						}
						
						commandReceivedHandler.onCommandReceived(commandId, deviceIdentifier);
						
					} catch (Exception ex) {

						reportException(ex);

					}
					
				}

			};

			t.setPriority(Thread.NORM_PRIORITY - 1);
			
			t.start();
			
		} catch (Exception ex) {

			reportException(ex);

		}
		
	}

  /**
   * Expects the class name and a numeric page id; the handler is expected to answer through
   * setPageDetails.
   */
  private final void handlePageRequest(final String commandArgs, final String deviceIdentifier) {

    try {
      
      Thread t = new Thread() {
        
        public final void run() {
          
          try {

						String[] parts = commandArgs.split("\\[>x1x2x3x4x5<\\]");
						
						String type = parts[0];
						
						if (!Service.this.getClass().getCanonicalName().equals(type)) {
							
							// Don't process the request.
							
							return;
							
						}

            int pageId = Integer.parseInt(parts[1]);

            if (pageRequestHandler == null) {
              
              return;
              
            }
            
            pageRequestHandler.onPageRequest(pageId, deviceIdentifier);
            
          } catch (Exception ex) {

            reportException(ex);

          }
          
        }

      };

      t.setPriority(Thread.NORM_PRIORITY - 1);
      
      t.start();
      
    } catch (Exception ex) {

      reportException(ex);

    }
    
  }
  
	/**
	 * Parses the arguments on the calling thread. Fewer than two fields or a non-numeric request
	 * id throws before the password changes, so no acknowledgement is sent.
	 */
	private final void acknowledgeCommand(String commandArgs) {
		
		try {
			
			String[] parts = commandArgs.split("\\[>x1x2x3x4x5<\\]");
			
			final int requestId = Integer.parseInt(parts[0]);
			
			// Replaced before the acknowledgement is built, so that request and every later
			// authenticated request send the new password.
			Service.this.password = parts[1];
			
			Thread t = new Thread() {
				
				public final void run() {
					
					try {

						SoapObject rpc = createAuthenticatedRequest("AcknowledgeCommandRequest");
						
						addApiKey(rpc);
						
						addApiLevel(rpc);
						
						addComputerIdentifier(rpc);
						
						rpc.addProperty("requestId", requestId);
						
						sendRequest(rpc, "AcknowledgeCommandRequest");
						
					} catch (Exception ex) {
						
						reportException(ex);
						
					}
					
				}
				
			};
			
			t.setPriority(Thread.NORM_PRIORITY - 1);
			
			t.start();
			
		} catch (Exception ex) {
			
			reportException(ex);
			
		}
		
	}
	
	/**
	 * Returns null for null input or on any failure, after reporting the failure.
	 */
	private PluginPage createPageDetails(int pageId, Groups pageDetails) {
		
		if (pageDetails == null) {
			
			return null;
			
		}
		
		try {
			
			// Items are copied into a new Groups container, so later changes to the caller's
			// collection do not affect the page being built.
			Groups groups = new Groups();
			
			for (Group group : pageDetails) {
				
				groups.add(group);
				
			}
			
			PluginPage page = new PluginPage();
			
			page.setPluginClassName(this.getClass().getCanonicalName());
			
			page.setPageId(pageId);
			
			page.setGroups(createGroups(groups));
			
			return page;
			
		} catch (Exception ex) {
			
			reportException(ex);
			
		}
		
		return null;
		
	}
	
	/**
	 * Never returns null: null input gives an empty list, null groups are skipped, and an
	 * exception part way through returns the groups converted so far.
	 */
	private final ArrayList<GroupDetails> createGroups(Groups details) {

		ArrayList<GroupDetails> groups = new ArrayList<GroupDetails>();

		try {

			if (details == null) {

				return groups;

			}

			for (Group group : details) {

				GroupDetails groupDetails = createGroup(group);

				if (groupDetails != null) {

					groups.add(groupDetails);

				}

			}

		} catch (Exception ex) {

			reportException(ex);

		}

		return groups;

	}

  /**
   * Maps one model group to its wire form. Each item's concrete type decides the item type, the id
   * or input id, and the value as a string. An item of another kind is still added, with only its
   * title, subtitle and class name set.
   */
  private final GroupDetails createGroup(Group group) {

		GroupDetails result = null;

		if (group == null) {

			return result;

		}

		try {

			result = new GroupDetails();

			result.setTitle(group.getTitle());

			for (Item item : group.getItems()) {

				if (item != null) {

					ItemDetails detailsItem = new ItemDetails();

					detailsItem.setTitle(item.getTitle());

					detailsItem.setSubtitle(item.getSubtitle());
					
					detailsItem.setPluginClassName(this.getClass().getCanonicalName());

					// Order matters only if a model class extends another listed here; the first
					// matching instanceof branch wins.
					if (item instanceof SimpleItem) {

						detailsItem.setType(ItemType.VALUE);

						detailsItem.setStyle(((SimpleItem)item).getStyle());

					} else if (item instanceof PageItem) {

						detailsItem.setType(ItemType.PAGE);

				    detailsItem.setItemId(((PageItem)item).getPageId());

					} else if (item instanceof CommandItem) {

						detailsItem.setType(ItemType.COMMAND);

						detailsItem.setItemId(((CommandItem)item).getCommandId());
						
					} else if (item instanceof TextInputItem) {
					  
					  TextInputItem textInputItem = ((TextInputItem)item);
					  
					  detailsItem.setInputId(textInputItem.getInputId());
					  
					  detailsItem.setValue(textInputItem.getValue());
					  
					  detailsItem.setType(ItemType.INPUT_TEXT);
					  
          } else if (item instanceof NumberInputItem) {
					  
            NumberInputItem numericInputItem = ((NumberInputItem)item);
            
            detailsItem.setInputId(numericInputItem.getInputId());
            
            // A missing value is sent as null, not as an empty string, so the client can tell
            // unset from zero.
            detailsItem.setValue((numericInputItem.getValue() == null) ? null : Integer.toString(numericInputItem.getValue()));
            
            detailsItem.setType(ItemType.INPUT_NUMBER);
					  
					} else if (item instanceof DateInputItem) {
					  
					  DateInputItem dateInputItem = ((DateInputItem)item);
					  
					  detailsItem.setInputId(dateInputItem.getInputId());
					  
					  detailsItem.setValue((dateInputItem.getValue() == null) ? null : dateInputItem.getValue().toString());
					  
					  detailsItem.setType(ItemType.INPUT_DATE);
					  
          } else if (item instanceof TimeInputItem) {
            
            TimeInputItem timeInputItem = ((TimeInputItem)item);
            
            detailsItem.setInputId(timeInputItem.getInputId());
            
            detailsItem.setValue((timeInputItem.getValue() == null) ? null : timeInputItem.getValue().toString());
            
            detailsItem.setType(ItemType.INPUT_TIME);
            
          } else if (item instanceof DateTimeInputItem) {
            
            DateTimeInputItem dateTimeInputItem = ((DateTimeInputItem)item);
            
            detailsItem.setInputId(dateTimeInputItem.getInputId());
            
            detailsItem.setValue((dateTimeInputItem.getValue() == null) ? null : dateTimeInputItem.getValue().toString());
            
            detailsItem.setType(ItemType.INPUT_DATETIME);
            
          } else if (item instanceof PickListInputItem) {
            
            PickListInputItem pickListInputItem = ((PickListInputItem)item);
            
            detailsItem.setInputId(pickListInputItem.getInputId());
            
            // The selected entry is sent by its numeric id, which is what
            // onPickListInputValueChanged later receives back.
            detailsItem.setValue((pickListInputItem.getValue() == null) ? null : Integer.toString(pickListInputItem.getValue().getId()));
            
            PickListItems pickListItems = pickListInputItem.getItems();
            
            ArrayList<NamedItem> namedItems = null;
            
            // An empty list is sent as null, the same as a missing one.
            if ((pickListItems == null) || (pickListItems.size() == 0)) {
              
              namedItems = null;
              
            } else {
              
              namedItems = new ArrayList<NamedItem>();
              
              for (PickListItem pickListItem : pickListItems) {
                
                NamedItem namedItem = new NamedItem();

                namedItem.setDescription(pickListItem.getDescription());
                
                namedItem.setName(pickListItem.getName());

                namedItem.setId(pickListItem.getId());
                
                namedItems.add(namedItem);
                
              }
              
            }
            
            detailsItem.setPickListItems(namedItems);
            
            detailsItem.setType(ItemType.INPUT_PICKLIST);
            
					}

					// On an exception the item is not added, and the group built so far is still
					// returned.
					result.getItems().add(detailsItem);

				}

			}

		} catch (Exception ex) {

			reportException(ex);

		}

		return result;

	}

	/**
	 * Called after each status poll and after the daily server-info fetch. It lengthens the
	 * interval by one second after more than five idle polls, and snaps it back to the minimum as
	 * soon as a poll returns commands.
	 */
	final void adjustTimer() {

		boolean update = false;
		
		if (idleCount > 5) {
			
			// At the maximum, idleCount is not reset, so it keeps growing until a poll returns
			// commands.
			if (currentInterval >= maxInterval) {
			  
			  return;
			  
			}
			
			
			// Example with the default range of 5 to 15: six empty polls in a row move the
			// interval from 5 to 6 seconds, and about six more move it to 7.
			currentInterval++;
				
			idleCount = 0;
				
			update = true;
		
			
		} else if ((idleCount == 0) && (currentInterval > minInterval)) {
			
			
			// The drop is immediate, not gradual: from 12 seconds, one non-empty poll returns
			// polling to 5 seconds.
			currentInterval = minInterval;
				
			update = true;
			
		}
		
		
		if (update) {
			
			// A TimerTask cannot be scheduled twice, so the old one is cancelled and a new one is
			// created for the new period.
			statusTask.cancel();
			
			statusTask = createStatusTask();
			
			// The first run waits a full period so the poll that just finished is not repeated at
			// once.
			statusTimer.scheduleAtFixedRate(statusTask, currentInterval * 1000, currentInterval * 1000);

		}
	  
	}

  /**
   * Each tick returns quickly and does the network call on a separate thread. The registering flag
   * lets only one such thread run at a time, and extra ticks during a slow call are dropped.
   */
  private final TimerTask createStatusTask() {

    return new TimerTask() {

      @Override
      public final void run() {

        try {

          if (!started) {

            return;

          }

          Thread t = new Thread() {

            public final void run() {

              if (!started) {

                return;

              }
              
              // Checked and set under the same lock that clears it in finally, so two workers
              // cannot both see it as false.
              synchronized (registrationLock) {
                
                if (registering) {
                  
                  return;
                  
                }
                
                registering = true;
                
              }

              try {
                
                // Registration runs only when the flag is already false. The first tick after
                // start skips it, and every later tick sends it.
                if (!needsRegistration) {
                
                  // Register this instance with the web service.
  
                  final String METHOD_NAME= "RegisterInstance";
  
                  // Add authentication
  
                  SoapObject rpc = createAuthenticatedRequest(METHOD_NAME);
  
                  addApiKey(rpc);
  
                  addApiLevel(rpc);
  
                  PropertyInfo pi = new PropertyInfo();
  
                  pi.name = "computer";
  
                  pi.type = ComputerDetails.class;
  
                  ComputerDetails computerDetails = new ComputerDetails();
  
                  computerDetails.setClientType(4);
  
                  computerDetails.setDescription(description);
  
                  computerDetails.setGroup(group);
  
                  computerDetails.setComputerIdentifier(getInstanceIdentifier());
  
                  computerDetails.setName(name);
  
                  computerDetails.setUptime(getUptime());
  
                  computerDetails.setNotifyWhenOffline(notifyWhenOffline);
  
                  computerDetails.setVersion("4.7");
  
                  pi.setValue(computerDetails);
  
                  rpc.addProperty(pi);
  
                  Object result = sendRequest(rpc, METHOD_NAME);
  
                  RemoteCommand[] commands = null;
  
                  if (result instanceof SoapObject) {
  
                    SoapObject response = (SoapObject)result;
  
                    // Each element of the returned list becomes one RemoteCommand; any other
                    // response leaves commands null.
                    ArrayList<SoapObject> srcCommands = RequestParser.parseList(response);
  
                    commands = new RemoteCommand[srcCommands.size()];
  
                    for (int i = 0; i < (commands.length); i += 1) {
  
                      commands[i] = new RemoteCommand(srcCommands.get(i));
  
                    }
  
                  }
  
                  // A missing response counts as an idle poll.
  
                  handleRequests(commands);
                  
                }
                
                // Set even after a skipped or successful round, so from the second tick on every
                // poll registers; an exception above skips this line and adjustTimer.
                needsRegistration = false;
                
                adjustTimer();

              } catch (Exception ex) {

                reportException(ex);

              } finally {

                // Released in finally so a failed poll cannot stop all later ticks.
                synchronized (registrationLock) {
  
                  registering = false;
                  
                }
                
              }

            }

          };

          t.setPriority(Thread.NORM_PRIORITY - 1);

          t.start();

        } catch (Exception ex) {

          reportException(ex);

        }

      }

    };

  }
	
	/**
	 * Returns "" before the first full second. Otherwise it gives days, hours and minutes with
	 * seconds dropped; for example 90061 seconds gives "1 day, 1 hour, 1 minute".
	 */
	final String getUptime() {
		
		long uptimeSeconds = (System.currentTimeMillis() - startTime) / 1000;
		
		long uptimeMinutes = uptimeSeconds / 60;
		
		long uptimeHours = uptimeMinutes / 60;
		
		long uptimeDays = uptimeHours / 24;
		
		// Also covers a clock set backwards after start, where the difference is negative.
		if (uptimeSeconds <= 0) {
			
			return "";
			
		}
		
		// Build the uptime string.
		
		StringBuilder uptime = new StringBuilder();
		
		uptime.append(uptimeDays).append(" day").append((uptimeDays == 1) ? "" : "s");
		
		// Hours and minutes are taken from the remainder after whole days, so they stay within 0
		// to 23 and 0 to 59.
		long daysRemainder = uptimeSeconds % (24 * 60 * 60);
		
		uptimeHours = daysRemainder / (60 * 60);
		
		uptime.append(", ").append(uptimeHours).append(" hour").append((uptimeHours == 1) ? "" : "s");
		
		daysRemainder = daysRemainder % 3600;
		
		uptimeMinutes = daysRemainder / 60;
		
		uptime.append(", ").append(uptimeMinutes).append(" minute").append((uptimeMinutes == 1) ? "" : "s");
		
		return uptime.toString();
		
	}
	
  /**
   * Spreads accounts over twenty numbered hosts by a checksum of the username. A null or blank
   * name gives a fixed placeholder address instead.
   */
  private static String getServiceUrl(String username) {
    
    if ((username == null) || (username.trim().length() == 0)) {
      
      return "https://noaddress";
      
    }
    
    int sum = 0;
    
    // Lowercased first so the same account maps to the same host whatever its case; surrounding
    // spaces are not trimmed and still count.
    username = username.toLowerCase();

    for (int i = 0; i < username.length(); i++) {
      
      sum += username.charAt(i);
      
    }
    
    // Example: "abcdef" has a character sum of 597, and 597 mod 20 is 17, so host 17 is used.
    int position = sum % 20;
    
    return "https://ws" + String.valueOf(position) + ".norrino.com/Cloud.asmx";
    
  }
  
  /**
   * SOAP namespace for every request element; sendRequest also builds each SOAPAction from it.
   */
  private static final String ns = "http://cloud.garnelix.com/Cloud";

	private static SoapObject createRequest(String methodName) {

		return new SoapObject(ns, methodName);

	}
	
	/**
	 * Adds the current username and password. After stop() both are null, so requests built then
	 * carry null credentials.
	 */
	final SoapObject createAuthenticatedRequest(String methodName) {
		
		SoapObject rpc = createRequest(methodName);
		
		rpc.addProperty("username", username);
		
		rpc.addProperty("password", password);

		return rpc;
		
	}
	
    private void addApiKey(SoapObject rpc) {

        rpc.addProperty("apiKey", apiKey);

    }

    private static void addApiLevel(SoapObject rpc) {

        rpc.addProperty("apiLevel", 0);

    }

	private void addComputerIdentifier(SoapObject rpc) {

		rpc.addProperty("computerIdentifier", getInstanceIdentifier());

	}

	/**
	 * Sends one SOAP 1.1 call and returns the response body, which may be a SoapObject or a
	 * primitive. The connection is always closed, even when the call throws.
	 */
	private final Object sendRequest(SoapObject rpc, String methodName) throws IOException, XmlPullParserException {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

		// No xsi:type attributes are written, and dotNet uses the .NET-style encoding the service
		// endpoint expects.
		envelope.implicitTypes = true;

		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE httpTransport = null;

		try {

			String serviceUrl;
			
			// A non-blank dedicated server name overrides the host derived from the username.
			if ((dedicatedServerName != null) && (dedicatedServerName.trim().length() > 0)) {
			  
			  serviceUrl = "https://" + dedicatedServerName.trim() + "/Cloud.asmx";
			  
			} else {
			  
			  serviceUrl = getServiceUrl(username);
			  
			}
			
			httpTransport = new HttpTransportSE(serviceUrl);

			// The SOAPAction header is the namespace and method name joined by a slash.
			httpTransport.call(ns + "/" + methodName, envelope);

			return envelope.getResponse();

		} finally {

			if (httpTransport != null) {

				ServiceConnection connection = httpTransport.getConnection();

				if (connection != null) {

					connection.disconnect();

				}

			}

		}

	}

}
