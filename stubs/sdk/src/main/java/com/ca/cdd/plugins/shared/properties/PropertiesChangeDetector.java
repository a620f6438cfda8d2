// Stand-in for the host platform SDK class PropertiesChangeDetector: reloads the registered holders when their files change.
package com.ca.cdd.plugins.shared.properties;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One daemon thread watches the settings folder. init() may be called again: it reloads every
 * handler and moves the watch to the current settings folder, without a second thread.
 */
public class PropertiesChangeDetector {
    private static final Logger LOG = LoggerFactory.getLogger(PropertiesChangeDetector.class);
    private static final Set<PropertiesChangeHandler> HANDLERS = new CopyOnWriteArraySet<>();
    private static WatchService watchService;
    private static volatile WatchKey watchKey;

    public static void addHandler(PropertiesChangeHandler handler) {
        HANDLERS.add(handler);
    }

    public static synchronized void init() {
        watchSettingsDir();
        HANDLERS.forEach(PropertiesChangeHandler::load);
    }

    private static void watchSettingsDir() {
        Path dir = PropertiesChangeHandler.getSettingsDir().toAbsolutePath().normalize();
        try {
            if (watchService == null) {
                watchService = FileSystems.getDefault().newWatchService();
                Thread watcher = new Thread(PropertiesChangeDetector::run, "settings-change-detector");
                watcher.setDaemon(true);
                watcher.start();
            }
            if (watchKey != null && watchKey.isValid() && dir.equals(watchKey.watchable())) {
                return;
            }
            if (watchKey != null) {
                watchKey.cancel();
                watchKey = null;
            }
            if (Files.isDirectory(dir)) {
                watchKey = dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
            }
        } catch (IOException e) {
            LOG.error("Cannot watch settings folder [{}]: {}", dir, e.getMessage());
        }
    }

    private static void run() {
        while (true) {
            WatchKey key;
            try {
                key = watchService.take();
            } catch (InterruptedException | ClosedWatchServiceException e) {
                return;
            }
            Set<String> changed = new HashSet<>();
            boolean overflow = false;
            for (WatchEvent<?> event : key.pollEvents()) {
                overflow |= event.kind() == StandardWatchEventKinds.OVERFLOW;
                if (event.context() instanceof Path) {
                    changed.add(((Path) event.context()).getFileName().toString());
                }
            }
            key.reset();
            if (key != watchKey) {
                continue;
            }
            for (PropertiesChangeHandler handler : HANDLERS) {
                if (overflow || changed.contains(handler.getFileName())) {
                    handler.load();
                }
            }
        }
    }
}
