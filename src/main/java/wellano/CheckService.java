package wellano;

import org.apache.log4j.Logger;

/**
 * Looks after the running server: once the schedule thread is up it starts the monitor task that
 * reports overdue schedules, and when the process is stopped it cancels the running schedules and
 * closes every client session.
 */
public class CheckService extends Thread {
	static Logger log = Logger.getLogger("ndmp_log");
	Server server;

	public CheckService(Server server) {
		super("CheckService");
		this.server = server;
		// Daemon, so this watcher never keeps the process running.
		setDaemon(true);
	}

	public void run() {
		// Registered before the wait below, so a stop during startup still closes the client
		// sessions.
		Runtime.getRuntime().addShutdownHook(new Thread("NdmpShutdown") {
			public void run() {
				log.debug("Ndmp server shutdown");
				// Schedules are closed only once the schedule thread exists. A failure there is
				// logged and the sessions are still closed.
				if (server.scheduleThread != null) {
					try {
						server.closeAllSchedules();
					} catch (Exception e) {
						log.debug("", e);
					}
				}
				server.closeAllConnect();
			}
		});

		try {
			// the schedule thread is made once the server socket is open
			while (server.scheduleThread == null) {
				// Polls once a second. An interrupt ends the thread without starting the monitor
				// task.
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			return;
		}
		server.scheduleThread.initMontiorTask();
	}
}
