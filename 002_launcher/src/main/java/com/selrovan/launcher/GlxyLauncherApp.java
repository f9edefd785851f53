/*
 * Builds the launcher's JavaFX window: a sidebar of page buttons, a top bar, and a page host whose
 * content navigate rebuilds from scratch on every call. Service objects created as fields load and
 * save settings, profiles and servers, handle Microsoft device-code sign-in, install and launch
 * the game, and search or install Modrinth mods. Slow calls run on daemon worker threads and hand
 * their results back through Platform.runLater, so controls are only changed on the FX thread.
 * Pages and workers share mutable state: settings, the profiles and servers lists, selectedProfile
 * and currentPage. start must run first, because every page reads the settings and profile it
 * loads; a toast label layered over the shell reports each outcome.
 */
package com.selrovan.launcher;

import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.config.LauncherSettings;
import com.selrovan.launcher.config.LauncherSettingsService;
import com.selrovan.launcher.model.AccountSession;
import com.selrovan.launcher.model.JavaInstallation;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.ManagedMod;
import com.selrovan.launcher.model.ModrinthMod;
import com.selrovan.launcher.model.ServerEntry;
import com.selrovan.launcher.service.AuthService;
import com.selrovan.launcher.service.DownloadService;
import com.selrovan.launcher.service.FabricService;
import com.selrovan.launcher.service.FileSystemService;
import com.selrovan.launcher.service.JavaService;
import com.selrovan.launcher.service.LaunchCommandService;
import com.selrovan.launcher.service.LaunchService;
import com.selrovan.launcher.service.LaunchStep;
import com.selrovan.launcher.service.LogService;
import com.selrovan.launcher.service.MinecraftInstaller;
import com.selrovan.launcher.service.MinecraftVersionService;
import com.selrovan.launcher.service.ModService;
import com.selrovan.launcher.service.ModrinthService;
import com.selrovan.launcher.service.ProfileService;
import com.selrovan.launcher.service.ServerService;
import com.selrovan.launcher.service.StepStatus;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * JavaFX creates this Application and calls start on the FX thread, then stop on exit. Fields are
 * changed on the FX thread; worker lambdas read settings and selectedProfile but write back only
 * through Platform.runLater.
 */
public class GlxyLauncherApp extends Application {
    /**
     * RAM sizes in GB, shared by the profile editor and the settings page so both combos offer the
     * same choices.
     */
    private static final List<Integer> RAM_OPTIONS = List.of(2, 4, 6, 8, 12, 16);

    /**
     * Each service is built once per window. Version, Fabric, installer and Modrinth work all
     * receive the same DownloadService instance.
     */
    private final LauncherSettingsService settingsService = LauncherSettingsService.createDefault();
    private final ProfileService profileService = new ProfileService(LauncherPaths.profilesFile());
    private final ServerService serverService = new ServerService(LauncherPaths.serversFile());
    private final LogService logs = new LogService(LauncherPaths.logsDirectory());
    private final JavaService javaService = new JavaService();
    private final DownloadService downloads = new DownloadService();
    private final MinecraftVersionService versionService = new MinecraftVersionService(downloads);
    private final FabricService fabricService = new FabricService(downloads);
    private final MinecraftInstaller installer = new MinecraftInstaller(downloads, versionService, fabricService);
    /**
     * The launch service gets the same version, Fabric and installer objects that the home status
     * check and repair use.
     */
    private final LaunchService launchService = new LaunchService(
            javaService, versionService, fabricService, installer, new LaunchCommandService(), logs);
    private final AuthService authService = new AuthService();
    private final ModService modService = new ModService();
    private final ModrinthService modrinthService = new ModrinthService(downloads);
    private final FileSystemService fileSystemService = new FileSystemService();

    /**
     * Holds exactly one page at a time: navigate replaces its children, and refreshHomeStatus
     * reads child 0 to find the home status labels.
     */
    private final StackPane pageHost = new StackPane();
    /**
     * Stacks the toast above the whole shell so it floats over any page.
     */
    private final StackPane rootStack = new StackPane();
    private final Label toast = new Label();
    /**
     * Sidebar buttons keyed by page name, in the order addNav registered them; navigate uses it to
     * move the "active" style class.
     */
    private final Map<String, Button> navigation = new LinkedHashMap<>();
    /**
     * Filled only when the Launch page is built, one row per step. Being empty is how startLaunch
     * knows it must build that page first; rebuilding the page clears and refills it.
     */
    private final Map<LaunchStep, StepRow> launchRows = new EnumMap<>(LaunchStep.class);
    /**
     * Created once and reused by every Logs page build, so lines appended by the log listener
     * accumulate even while another page is shown.
     */
    private final TextArea logViewer = new TextArea();

    private LauncherSettings settings;
    private List<LauncherProfile> profiles;
    private List<ServerEntry> servers;
    /**
     * The profile that every page, launch, repair and status check acts on; changed only by
     * selectProfile and by deleting the selected profile.
     */
    private LauncherProfile selectedProfile;
    private Stage stage;
    private Label sidebarAccount;
    private Label pageContext;
    /**
     * Name last passed to navigate. Workers compare it when they finish to decide whether the
     * visible page needs rebuilding.
     */
    private String currentPage;
    /**
     * Null until the Launch page is first built, and replaced by a new bar on each rebuild.
     */
    private ProgressBar operationProgress;
    /**
     * Both animations are stopped by navigate and by stop, so a page's endless drift never
     * outlives the page.
     */
    private Animation ambientAnimation;
    private Animation pageAnimation;
    /**
     * Kept so a new toast can cancel the timers of the one still showing.
     */
    private PauseTransition toastPause;
    private FadeTransition toastFade;

    /**
     * Loads persisted state, picks the active profile, builds the shell, then shows the stage.
     * Order matters: createSidebar reads settings, navigate needs pageContext from createTopBar,
     * and restoreSavedAccount writes to sidebarAccount, so both run only after the UI exists.
     */
    @Override
    public void start(Stage primaryStage) {
        stage = primaryStage;
        settings = settingsService.load();
        profiles = profileService.load();
        servers = serverService.load();
        // Falls back to the first loaded profile when the saved id matches none, so the loaded
        // list must hold at least one profile at this point.
        selectedProfile = profileService.find(profiles, settings.getSelectedProfileId()).orElse(profiles.get(0));
        // Writing the chosen id back and saving means a fallback choice is remembered on the next
        // start.
        settings.setSelectedProfileId(selectedProfile.getId());
        settingsService.save(settings);
        // Prepares the selected profile's mods folder before any page lists mods from it.
        modService.ensure(selectedProfile);
        // Attaching the listener before the first logs.info call means the startup lines below
        // reach the viewer.
        configureLogs();

        BorderPane shell = new BorderPane();
        shell.getStyleClass().add("root-shell");
        shell.setLeft(createSidebar());
        shell.setCenter(createMainArea());

        toast.getStyleClass().add("toast");
        toast.setVisible(false);
        StackPane.setAlignment(toast, Pos.TOP_RIGHT);
        StackPane.setMargin(toast, new Insets(24));
        rootStack.getChildren().setAll(shell, toast);

        Scene scene = new Scene(rootStack, 1450, 900);
        // resourceUrl throws when the stylesheet resource is absent, so a missing stylesheet stops
        // startup here.
        scene.getStylesheets().add(resourceUrl("/com/selrovan/launcher/styles.css"));
        // The window icon is optional; loadImage returns null when the asset is missing.
        Image logo = loadImage("/assets/logo.png");
        if (logo != null) stage.getIcons().add(logo);
        stage.setTitle("GLXY Client 0.2.0");
        stage.setMinWidth(1120);
        stage.setMinHeight(720);
        stage.setScene(scene);
        // Set before show so a "start minimized" setting takes effect on the first display.
        stage.setIconified(settings.isStartMinimized());
        stage.show();

        logs.info("Launcher started");
        logs.info("Profile loaded: " + selectedProfile.getName());
        // Home is shown before the restore worker starts, so its "Home".equals(currentPage) check
        // can rebuild the dashboard with the restored name.
        navigate("Home");
        restoreSavedAccount();
    }

    /**
     * Refreshes a stored Microsoft session in the background. It does nothing unless a saved
     * account exists and the stored client id is accepted by isConfigured.
     */
    private void restoreSavedAccount() {
        if (!authService.hasSavedAccount() || !authService.isConfigured(settings.getMicrosoftClientId())) {
            return;
        }
        // Interim sidebar text while the worker runs; it names the last username when one was
        // saved.
        sidebarAccount.setText(settings.getAccountUsername().isBlank()
                ? "Restoring saved account..."
                : "Restoring " + settings.getAccountUsername() + "...");
        logs.info("Restoring saved Microsoft account");
        Thread worker = new Thread(() -> {
            try {
                // This call runs on the worker thread; everything that touches controls or
                // settings below is posted back to the FX thread.
                AccountSession restored = authService.restoreSession(settings.getMicrosoftClientId());
                Platform.runLater(() -> {
                    // A session that restores without being signed in only changes the sidebar
                    // text; nothing is saved and no toast is shown.
                    if (restored.signedIn()) {
                        settings.setAccountUsername(restored.username());
                        settings.setAccountUuid(restored.uuid());
                        settingsService.save(settings);
                        sidebarAccount.setText(restored.username());
                        logs.info("Microsoft account restored: " + restored.username());
                        // The dashboard's account card is filled when the page is built, so it is
                        // rebuilt only if Home is the page now showing.
                        if ("Home".equals(currentPage)) {
                            navigate("Home");
                        }
                        showToast("Welcome back, " + restored.username(), false);
                    } else {
                        sidebarAccount.setText("Sign in required");
                    }
                });
            } catch (RuntimeException exception) {
                // Only RuntimeException is caught; its message is logged and the user sees a hint
                // rather than an error dialog.
                logs.error(exception.getMessage());
                Platform.runLater(() -> {
                    // Keeps the last known username visible when one was stored, otherwise asks
                    // for sign-in.
                    sidebarAccount.setText(settings.getAccountUsername().isBlank()
                            ? "Sign in required"
                            : "Last account: " + settings.getAccountUsername());
                    showToast("Saved account needs sign-in", true);
                });
            }
        }, "glxy-account-restore");
        // Daemon threads do not keep the JVM alive, so closing the window is never held up by a
        // pending restore.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Prepares the shared log viewer with the text logged so far and subscribes to new lines. The
     * listener may be called from any thread, so each update is posted with Platform.runLater. A
     * blank line clears the viewer; any other line is appended, preceded by the platform line
     * separator unless the viewer is empty.
     */
    private void configureLogs() {
        logViewer.setEditable(false);
        // Log lines stay unwrapped so long paths and stack lines keep their shape.
        logViewer.setWrapText(false);
        logViewer.getStyleClass().add("log-viewer");
        logViewer.setText(logs.text());
        logs.addListener(line -> Platform.runLater(() -> {
            if (line.isBlank()) {
                logViewer.clear();
            } else {
                logViewer.appendText((logViewer.getText().isEmpty() ? "" : System.lineSeparator()) + line);
            }
        }));
    }

    /**
     * Builds the left column: brand, page buttons, a flexible spacer, the account card and the
     * version text. It must run after settings load, because the account label is filled from the
     * saved username, and it stores that label in sidebarAccount for later updates.
     */
    private Node createSidebar() {
        VBox sidebar = new VBox(20);
        sidebar.getStyleClass().add("sidebar");
        sidebar.setPadding(new Insets(28, 18, 22, 18));
        sidebar.setPrefWidth(258);

        HBox brand = new HBox(14, logoView(66), brandText());
        brand.setAlignment(Pos.CENTER_LEFT);
        brand.setPadding(new Insets(0, 10, 18, 10));

        // Buttons appear in this order; each name is also the key navigate switches on.
        VBox nav = new VBox(8);
        addNav(nav, "Home");
        addNav(nav, "Login");
        addNav(nav, "Launch");
        addNav(nav, "Mods");
        addNav(nav, "Profiles");
        addNav(nav, "Servers");
        addNav(nav, "Settings");
        addNav(nav, "Logs");

        // The spacer takes all spare height, pushing the account card and legal text to the
        // bottom.
        Region spacer = new Region();
        VBox.setVgrow(spacer, Priority.ALWAYS);

        VBox accountCard = new VBox(8);
        accountCard.getStyleClass().add("sidebar-account");
        // Shows only the last saved username here; restoreSavedAccount or a sign-in replaces it
        // later.
        sidebarAccount = label(settings.getAccountUsername().isBlank() ? "Not signed in"
                : "Last account: " + settings.getAccountUsername(), "account-title");
        Label accountHint = label("Secure Microsoft device-code login", "small-muted");
        accountHint.setWrapText(true);
        Button signIn = button("Account / Sign In", "secondary-button", () -> navigate("Login"));
        signIn.setTooltip(new Tooltip("Open the Microsoft account page"));
        accountCard.getChildren().addAll(sidebarAccount, accountHint, signIn);

        Label version = label("Version 0.2.0", "version-label");
        Label legal = label("Independent launcher. Not affiliated with Mojang Studios or Microsoft.", "legal-label");
        legal.setWrapText(true);
        sidebar.getChildren().addAll(brand, nav, spacer, accountCard, version, legal);
        return sidebar;
    }

    private Node brandText() {
        VBox text = new VBox(1);
        text.getChildren().addAll(label("GLXY", "brand-title"), label("C L I E N T", "brand-subtitle"));
        return text;
    }

    /**
     * Creates one full-width sidebar button, registers it in navigation under its name so navigate
     * can highlight it, and gives it the shared hover and press animation.
     */
    private void addNav(VBox nav, String name) {
        Button button = new Button(name);
        button.getStyleClass().add("nav-button");
        button.setMaxWidth(Double.MAX_VALUE);
        button.setOnAction(event -> navigate(name));
        attachButtonAnimation(button);
        navigation.put(name, button);
        nav.getChildren().add(button);
    }

    /**
     * The top bar sits above pageHost, which navigate fills.
     */
    private Node createMainArea() {
        BorderPane main = new BorderPane();
        main.getStyleClass().add("main-pane");
        main.setTop(createTopBar());
        main.setCenter(pageHost);
        return main;
    }

    /**
     * pageContext shows the current page name; repairProfile also writes progress messages into it
     * and restores the name when repair ends.
     */
    private Node createTopBar() {
        BorderPane bar = new BorderPane();
        bar.getStyleClass().add("top-bar");
        pageContext = label("Dashboard", "page-context");
        HBox actions = new HBox(10);
        // Search and Alerts only show informational toasts; Settings navigates.
        actions.getChildren().addAll(
                compactButton("Search", () -> showToast("Search is available on Mods and Profiles.", false)),
                compactButton("Alerts", () -> showToast("No launcher alerts.", false)),
                compactButton("Settings", () -> navigate("Settings")));
        bar.setLeft(pageContext);
        bar.setRight(actions);
        return bar;
    }

    /**
     * Switches pages. It stops the previous page's animations, moves the "active" style to the
     * matching button, records the name, builds a brand-new page, swaps it in and plays the entry
     * transition. Any unmatched name, "Home" included, builds the home page. Because pages are
     * rebuilt on every call, navigating to the page already shown acts as a refresh, which the
     * Mods, Servers and Launch flows rely on.
     */
    private void navigate(String name) {
        stopPageAnimations();
        navigation.values().forEach(button -> button.getStyleClass().remove("active"));
        // A name without a sidebar button leaves every button inactive instead of failing.
        Optional.ofNullable(navigation.get(name)).ifPresent(button -> button.getStyleClass().add("active"));
        // currentPage is set before the page is built, so workers that finish later compare
        // against the page actually on screen.
        pageContext.setText(name); currentPage = name;
        Node page = switch (name) {
            case "Login" -> createLoginPage();
            case "Launch" -> createLaunchPage();
            case "Mods" -> createModsPage();
            case "Profiles" -> createProfilesPage();
            case "Servers" -> createServersPage();
            case "Settings" -> createSettingsPage();
            case "Logs" -> createLogsPage();
            default -> createHomePage();
        };
        pageHost.getChildren().setAll(page);
        playPageTransition(page);
    }

    /**
     * refreshHomeStatus is deferred with runLater because it finds the status labels through
     * pageHost's current child, and navigate only installs this page after this method returns.
     */
    private Node createHomePage() {
        VBox body = new VBox(16);
        body.getStyleClass().add("page-body");
        body.getChildren().addAll(createHero(), createDashboard(), createModsSummary());
        ScrollPane scroll = pageScroll(body);
        Platform.runLater(this::refreshHomeStatus);
        return scroll;
    }

    /**
     * Builds the large banner: a clipped background image, a tint overlay, and centered title,
     * profile metrics and launch buttons.
     */
    private Node createHero() {
        StackPane hero = new StackPane();
        hero.getStyleClass().add("hero");
        hero.setMinHeight(390);
        hero.setMaxHeight(420);
        // The clip is bound to the hero's size so its 16px rounded corners follow resizing.
        Rectangle clip = new Rectangle();
        clip.setArcWidth(16); clip.setArcHeight(16);
        clip.widthProperty().bind(hero.widthProperty()); clip.heightProperty().bind(hero.heightProperty());
        hero.setClip(clip);
        Image background = loadImage("/assets/launcher-hero.jpg");
        if (background != null) {
            ImageView image = new ImageView(background);
            // Unmanaged, so the image never drives the hero's layout size; its fit size is bound
            // to the hero instead.
            image.setManaged(false);
            image.setPreserveRatio(false);
            image.setMouseTransparent(true);
            image.fitWidthProperty().bind(hero.widthProperty());
            image.fitHeightProperty().bind(hero.heightProperty());
            // Enlarging by 8% leaves spare image beyond the edges: on a 1000px-wide hero that is
            // 40px per side, more than the 18px the drift moves it, so no gap shows.
            image.setScaleX(1.08);
            image.setScaleY(1.08);
            // The drift runs only when interface animations are on and reduced motion is off.
            if (animationsEnabled()) {
                animateStarfield(image);
            }
            hero.getChildren().add(image);
        }
        Region overlay = new Region(); overlay.getStyleClass().add("hero-overlay");

        VBox content = new VBox(15);
        content.setAlignment(Pos.CENTER);
        content.setPadding(new Insets(34));
        Label title = label("GLXY Client", "hero-title");
        Label subtitle = label("Fast, clean Minecraft Java launcher", "hero-subtitle");
        HBox statusStrip = new HBox(0,
                heroMetric("Profile", selectedProfile.getName()),
                heroMetric("Minecraft", selectedProfile.getMinecraftVersion()),
                heroMetric("Loader", selectedProfile.getLoader()),
                heroMetric("RAM", selectedProfile.getRamGb() + " GB"),
                heroMetric("Status", "Checking"));
        statusStrip.getStyleClass().add("hero-status-strip");
        statusStrip.setAlignment(Pos.CENTER);
        // Switches to the Launch page first, then starts the launch on a later pulse, once that
        // page has filled launchRows and created operationProgress.
        Button launch = button("LAUNCH MINECRAFT", "launch-button", () -> {
            navigate("Launch");
            Platform.runLater(this::startLaunch);
        });
        launch.setMaxWidth(680);

        HBox secondary = new HBox(14,
                button("Edit Profile", "hero-secondary-button", () -> navigate("Profiles")),
                button("View Logs", "hero-secondary-button", () -> navigate("Logs")));
        secondary.setAlignment(Pos.CENTER);
        content.getChildren().addAll(title, subtitle, statusStrip, launch, secondary);
        hero.getChildren().addAll(overlay, content);
        return hero;
    }

    /**
     * Loops the hero image through a slow pan and zoom. One pass lasts 24 seconds and auto-reverse
     * plays it back, so a full cycle is 48 seconds, moving x from -18 to 18 and scale from 1.08 to
     * 1.13. It is kept in ambientAnimation so navigate can stop it.
     */
    private void animateStarfield(ImageView image) {
        // SPEED caching lets the image move as a cached bitmap instead of being redrawn each
        // frame.
        image.setCache(true);
        image.setCacheHint(CacheHint.SPEED);

        Timeline drift = new Timeline(
                new KeyFrame(Duration.ZERO,
                        new KeyValue(image.translateXProperty(), -18, Interpolator.EASE_BOTH),
                        new KeyValue(image.translateYProperty(), 6, Interpolator.EASE_BOTH),
                        new KeyValue(image.scaleXProperty(), 1.08, Interpolator.EASE_BOTH),
                        new KeyValue(image.scaleYProperty(), 1.08, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.seconds(24),
                        new KeyValue(image.translateXProperty(), 18, Interpolator.EASE_BOTH),
                        new KeyValue(image.translateYProperty(), -7, Interpolator.EASE_BOTH),
                        new KeyValue(image.scaleXProperty(), 1.13, Interpolator.EASE_BOTH),
                        new KeyValue(image.scaleYProperty(), 1.13, Interpolator.EASE_BOTH)));
        drift.setAutoReverse(true);
        drift.setCycleCount(Animation.INDEFINITE);
        ambientAnimation = drift;
        drift.play();
    }

    /**
     * Stops and forgets the hero drift and the page transition; called at each navigation and on
     * exit.
     */
    private void stopPageAnimations() {
        if (ambientAnimation != null) {
            ambientAnimation.stop();
            ambientAnimation = null;
        }
        if (pageAnimation != null) {
            pageAnimation.stop();
            pageAnimation = null;
        }
    }

    /**
     * Each metric grows equally, so the five cells share the strip's width.
     */
    private Node heroMetric(String title, String value) {
        VBox metric = new VBox(2, label(title, "metric-title"), label(value, "metric-value"));
        metric.getStyleClass().add("hero-metric");
        metric.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(metric, Priority.ALWAYS);
        return metric;
    }

    /**
     * Builds three equal columns: system checks, account state and quick actions. The system card
     * carries a StatusLabels record as user data, so refreshHomeStatus can find and update those
     * labels later without keeping fields for them.
     */
    private Node createDashboard() {
        GridPane grid = new GridPane();
        grid.setHgap(16); grid.setVgap(16);
        // Three columns at 33.333% each fill the full width.
        for (int index = 0; index < 3; index++) {
            ColumnConstraints column = new ColumnConstraints();
            column.setPercentWidth(33.333);
            column.setHgrow(Priority.ALWAYS);
            grid.getColumnConstraints().add(column);
        }

        Label javaStatus = statusValue("Checking", "status-pending");
        Label directoryStatus = statusValue("Checking", "status-pending");
        Label minecraftStatus = statusValue("Checking", "status-pending");
        Label fabricStatus = statusValue("Checking", "status-pending");
        Label accountStatus = statusValue("Not connected", "status-warning");
        VBox system = dashboardCard("SYSTEM STATUS",
                statusLine("Java 21", javaStatus), statusLine("Minecraft directory", directoryStatus),
                statusLine("Minecraft 1.21.11", minecraftStatus), statusLine("Fabric loader", fabricStatus),
                statusLine("Microsoft account", accountStatus));
        system.setUserData(new StatusLabels(javaStatus, directoryStatus, minecraftStatus, fabricStatus));

        // The session is read once at build time; the card changes only when Home is rebuilt, as
        // restoreSavedAccount does after restoring.
        boolean signedIn = authService.currentSession().signedIn();
        Button signIn = button(signedIn ? "View Account" : "Sign in with Microsoft", "outline-button", () -> navigate("Login"));
        VBox account = dashboardCard("ACCOUNT",
                label(signedIn ? authService.currentSession().username() : "Not signed in", "card-emphasis"),
                wrapLabel(signedIn ? "Microsoft account connected for Minecraft Java." : "Sign in to play online and multiplayer servers.", "muted"),
                wrapLabel(authService.statusMessage(settings.getMicrosoftClientId()), "small-muted"), signIn);

        VBox quick = dashboardCard("QUICK ACTIONS",
                actionButton("Open .minecraft Folder", () -> openFolder(Path.of(selectedProfile.getGameDirectory()))),
                actionButton("Open Profile Game Folder", () -> openFolder(LauncherPaths.profileGameDirectory(selectedProfile.getId()))),
                actionButton("Open Mods Folder", () -> openFolder(modService.ensure(selectedProfile))),
                actionButton("Repair Profile", this::repairProfile),
                actionButton("Check for Updates", this::refreshHomeStatus));
        grid.add(system, 0, 0); grid.add(account, 1, 0); grid.add(quick, 2, 0);
        return grid;
    }

    /**
     * Summarises the selected profile's mods. Disabled is the total minus the enabled count, and
     * "Unknown" counts compatibility separately, so it can overlap both: five mods with three
     * enabled and one unknown show 3, 2 and 1.
     */
    private Node createModsSummary() {
        List<ManagedMod> mods = modService.list(selectedProfile);
        long enabled = mods.stream().filter(ManagedMod::enabled).count();
        long disabled = mods.size() - enabled;
        long incompatible = mods.stream().filter(mod -> "Unknown".equals(mod.compatibility())).count();
        HBox counts = new HBox(12, summaryCount(Long.toString(enabled), "Enabled", "summary-good"),
                summaryCount(Long.toString(disabled), "Disabled", "summary-warn"),
                summaryCount(Long.toString(incompatible), "Unknown", "summary-bad"));
        VBox recent = new VBox(8);
        // With no mods, the right side shows a note; otherwise it lists at most the first three in
        // list order.
        if (mods.isEmpty()) recent.getChildren().add(label("No profile mods installed yet.", "muted"));
        mods.stream().limit(3).forEach(mod -> recent.getChildren().add(statLine(mod.fileName(), mod.enabled() ? "Enabled" : "Disabled")));
        BorderPane content = new BorderPane();
        content.setLeft(counts); content.setRight(recent); BorderPane.setAlignment(recent, Pos.CENTER_RIGHT);
        return dashboardCard("MODS SUMMARY", content);
    }

    private Node summaryCount(String value, String name, String style) {
        VBox box = new VBox(4, label(value, "summary-number"), label(name, "summary-label"));
        box.getStyleClass().addAll("summary-count", style);
        box.setAlignment(Pos.CENTER);
        return box;
    }

    /**
     * Rebuilds the Launch page with one row per LaunchStep, in enum order. launchRows is cleared
     * and refilled and operationProgress replaced, so a launch still running reports into the new
     * rows, since updateLaunchStep looks rows up by step.
     */
    private Node createLaunchPage() {
        VBox body = new VBox(16);
        body.getStyleClass().add("page-body");
        Label title = label("Launch Minecraft", "page-title");
        GridPane details = detailsGrid();
        launchRows.clear();
        VBox steps = new VBox(8);
        for (LaunchStep step : LaunchStep.values()) {
            StepRow row = new StepRow(step);
            launchRows.put(step, row);
            steps.getChildren().add(row.node());
        }
        operationProgress = new ProgressBar(0);
        operationProgress.setMaxWidth(Double.MAX_VALUE);
        operationProgress.getStyleClass().add("operation-progress");
        Button launch = button("Launch Minecraft", "launch-button", this::startLaunch);
        Button repair = button("Install / Repair", "secondary-button", this::repairProfile);
        HBox actions = new HBox(12, launch, repair, button("Open Logs", "secondary-button", () -> navigate("Logs")));
        body.getChildren().addAll(title, dashboardCard("SELECTED PROFILE", details), dashboardCard("LAUNCH PROGRESS", steps, operationProgress), actions);
        return pageScroll(body);
    }

    /**
     * Builds the Microsoft sign-in page for the device-code flow. The one-element arrays let
     * lambdas share values that change later: verificationUrl is updated when the real page
     * address arrives, and startSignInHolder lets the Start button's own handler reach the button,
     * which is not yet assigned when the lambda is written.
     */
    private Node createLoginPage() {
        VBox body = new VBox(16);
        body.getStyleClass().add("page-body");
        TextField clientId = field(settings.getMicrosoftClientId());
        clientId.setPromptText("Azure public client application ID");
        Label status = wrapLabel(authService.statusMessage(clientId.getText()), "muted");
        Label verification = label("https://www.microsoft.com/link", "detail-value");
        Label code = label("Code appears after sign-in starts", "login-code");
        // Holds the page the Open button browses to; the sign-in callback replaces it with the
        // address the service reports.
        String[] verificationUrl = {"https://www.microsoft.com/link"};
        Button openPage = button("Open Microsoft Page", "secondary-button",
                () -> openWeb(verificationUrl[0]));
        Button copyCode = button("Copy Code", "secondary-button", () -> copyText(code.getText()));
        // Disabled until a real code arrives, so the placeholder text cannot be copied.
        copyCode.setDisable(true);
        Button[] startSignInHolder = new Button[1];
        Button startSignIn = button("Start Microsoft Sign-In", "primary-button", () -> {
            // The typed client id is saved before it is checked, so it is kept even when rejected.
            settings.setMicrosoftClientId(clientId.getText().trim());
            settingsService.save(settings);
            if (!authService.isConfigured(settings.getMicrosoftClientId())) {
                showToast("Add a valid Azure public-client application ID first", true);
                return;
            }
            status.setText("Requesting a Microsoft device code...");
            // Disabled while a sign-in is in flight so a second request cannot start; both the
            // success and failure paths enable it again.
            startSignInHolder[0].setDisable(true);
            Thread worker = new Thread(() -> {
                try {
                    // signIn calls the callback from the worker with the verification address,
                    // user code and message; each call is posted to the FX thread, which also
                    // opens the page in the browser.
                    AccountSession session = authService.signIn(settings.getMicrosoftClientId(),
                            (url, userCode, message) -> Platform.runLater(() -> {
                                verificationUrl[0] = url;
                                verification.setText(url);
                                code.setText(userCode);
                                status.setText(message);
                                copyCode.setDisable(false);
                                openWeb(url);
                            }));
                    // Reached only after signIn returns a session; username and uuid are saved to
                    // settings and shown in the sidebar.
                    Platform.runLater(() -> {
                        settings.setAccountUsername(session.username());
                        settings.setAccountUuid(session.uuid());
                        settingsService.save(settings);
                        sidebarAccount.setText(session.username());
                        status.setText("Signed in as " + session.username() + ". Sign-in saved securely for this Windows account.");
                        startSignInHolder[0].setDisable(false);
                        showToast("Signed in as " + session.username(), false);
                    });
                } catch (RuntimeException exception) {
                    // The exception message is logged, shown as the status text and shown as an
                    // error toast.
                    logs.error(exception.getMessage());
                    Platform.runLater(() -> {
                        status.setText(exception.getMessage());
                        startSignInHolder[0].setDisable(false);
                        showToast(exception.getMessage(), true);
                    });
                }
            }, "glxy-microsoft-login");
            worker.setDaemon(true);
            worker.start();
        });
        startSignInHolder[0] = startSignIn;
        // Saves the id without starting sign-in and re-evaluates the status message for it.
        Button saveClientId = button("Save Client ID", "secondary-button", () -> {
            settings.setMicrosoftClientId(clientId.getText().trim());
            settingsService.save(settings);
            status.setText(authService.statusMessage(settings.getMicrosoftClientId()));
            showToast("Microsoft client ID saved", false);
        });
        Button signOut = button("Sign Out", "danger-button", () -> {
            // Signs out through the service, then clears the stored username and uuid so the
            // sidebar and dashboard stop naming the account.
            authService.signOut();
            settings.setAccountUsername("");
            settings.setAccountUuid("");
            settingsService.save(settings);
            sidebarAccount.setText("Not signed in");
            status.setText("Signed out. The saved Microsoft account was removed from this device.");
            showToast("Signed out", false);
        });

        GridPane setup = new GridPane(); setup.setHgap(12); setup.setVgap(10);
        formRow(setup, 0, "Microsoft client ID", clientId);
        VBox device = dashboardCard("DEVICE CODE",
                wrapLabel("GLXY never asks for your Microsoft password. Complete sign-in only on Microsoft's page.", "muted"),
                statusLine("Verification page", verification), code,
                new HBox(10, openPage, copyCode));
        body.getChildren().addAll(label("Microsoft Account", "page-title"),
                dashboardCard("LOGIN SETUP", setup, new HBox(10, saveClientId, startSignIn, signOut), status),
                device,
                wrapLabel("Create a desktop/mobile public-client app registration in Microsoft Entra, enable consumer accounts and device-code flow, then paste its Application (client) ID above.", "small-muted"));
        return pageScroll(body);
    }

    /**
     * Lists the selected profile's settings read-only; each detailRow call returns the next free
     * row index.
     */
    private GridPane detailsGrid() {
        GridPane grid = new GridPane(); grid.setHgap(20); grid.setVgap(12);
        int row = 0;
        row = detailRow(grid, row, "Profile", selectedProfile.getName());
        row = detailRow(grid, row, "Minecraft", selectedProfile.getMinecraftVersion());
        row = detailRow(grid, row, "Loader", selectedProfile.getLoader());
        // A null or blank Java path is shown as auto-detection rather than as an empty value.
        row = detailRow(grid, row, "Java", selectedProfile.getJavaPath() == null || selectedProfile.getJavaPath().isBlank() ? "Auto-detect Java 21" : selectedProfile.getJavaPath());
        row = detailRow(grid, row, "Minecraft files", selectedProfile.getGameDirectory());
        row = detailRow(grid, row, "Isolated game directory", LauncherPaths.profileGameDirectory(selectedProfile.getId()).toString());
        row = detailRow(grid, row, "Mods directory", selectedProfile.getModsDirectory());
        row = detailRow(grid, row, "RAM", selectedProfile.getRamGb() + " GB");
        // The last row's returned index is not needed.
        detailRow(grid, row, "Account", authService.currentSession().username());
        return grid;
    }

    /**
     * Puts a label in column 0 and a wrapping value in column 1 of the given row and returns row +
     * 1; starting at 0, the Profile row lands in row 0 and returns 1.
     */
    private int detailRow(GridPane grid, int row, String title, String value) {
        grid.add(label(title, "form-label"), 0, row);
        Label data = label(value, "detail-value");
        data.setWrapText(true);
        grid.add(data, 1, row);
        GridPane.setHgrow(data, Priority.ALWAYS);
        return row + 1;
    }

    /**
     * Starts a launch on a worker. It requires a signed-in session; without one it shows a toast
     * and opens Login. If no step rows exist yet, it builds the Launch page and calls itself again
     * on a later pulse, when launchRows is filled and operationProgress exists.
     */
    private void startLaunch() {
        if (!authService.currentSession().signedIn()) { showToast("Sign in with Microsoft before launching", true); navigate("Login"); return; }
        if (launchRows.isEmpty()) {
            navigate("Launch");
            Platform.runLater(this::startLaunch);
            return;
        }
        resetLaunchRows();
        // A negative progress value puts the JavaFX bar into its indeterminate, animated state
        // until the launch finishes.
        operationProgress.setProgress(-1);
        logs.info("Launch requested for " + selectedProfile.getName());
        Thread worker = new Thread(() -> {
            try {
                // Each step callback is posted to the FX thread and updates that step's row.
                launchService.launch(selectedProfile, authService.currentSession(),
                        (step, status, message) -> Platform.runLater(() -> updateLaunchStep(step, status, message)));
                Platform.runLater(() -> {
                    // Saved only after a successful launch, so any profile state changed in memory
                    // is written out; on the FX thread, which is the one that edits the list.
                    profileService.save(profiles);
                    operationProgress.setProgress(1);
                    showToast("Launch started", false);
                    // Hiding the only window also ends the JavaFX application under the default
                    // implicit-exit setting.
                    if (settings.isCloseAfterLaunch()) stage.hide();
                });
            } catch (RuntimeException exception) {
                // On failure the bar drops to 0; the step rows keep whatever status the callback
                // last reported.
                Platform.runLater(() -> { operationProgress.setProgress(0); showToast("Launch failed: " + exception.getMessage(), true); });
            }
        }, "glxy-launch"); worker.setDaemon(true); worker.start();
    }

    /**
     * A step with no row is ignored.
     */
    private void updateLaunchStep(LaunchStep step, StepStatus status, String message) {
        Optional.ofNullable(launchRows.get(step)).ifPresent(row -> row.update(status, message));
    }

    /**
     * Puts every row back to Pending with "Waiting" before a new launch reports progress.
     */
    private void resetLaunchRows() { launchRows.values().forEach(row -> row.update(StepStatus.PENDING, "Waiting")); }

    /**
     * Lists the selected profile's installed mods as read when the page is built and adds a
     * Modrinth search panel. Refresh simply rebuilds the page.
     */
    private Node createModsPage() {
        VBox body = new VBox(16); body.getStyleClass().add("page-body");
        HBox header = new HBox(12, label("Profile Mods", "page-title"), spacer(),
                button("Open Folder", "secondary-button", () -> openFolder(modService.ensure(selectedProfile))),
                button("Refresh", "secondary-button", () -> navigate("Mods")));
        header.setAlignment(Pos.CENTER_LEFT);
        VBox list = new VBox(10); List<ManagedMod> mods = modService.list(selectedProfile);
        // The empty state names the profile's mods directory as the place for .jar files.
        if (mods.isEmpty()) list.getChildren().add(emptyState("No .jar mods found", "Place trusted Fabric mods in " + selectedProfile.getModsDirectory()));
        else mods.forEach(mod -> list.getChildren().add(modRow(mod)));

        TextField search = field(""); search.setPromptText("Search compatible Fabric mods on Modrinth");
        search.getStyleClass().add("mod-search-field");
        search.setMinWidth(320);
        search.setMaxWidth(Double.MAX_VALUE);
        VBox results = new VBox(8);
        Label searchStatus = wrapLabel("Results are filtered to Fabric and Minecraft "
                + selectedProfile.getMinecraftVersion() + ".", "small-muted");
        Button searchButton = button("Search Modrinth", "primary-button",
                () -> searchModrinth(search.getText(), results, searchStatus));
        searchButton.setMinWidth(150);
        searchButton.setPrefWidth(150);
        // Pressing Enter in the field runs the same search as the button.
        search.setOnAction(event -> searchButton.fire());
        HBox searchBar = new HBox(10, search, searchButton);
        searchBar.setAlignment(Pos.CENTER_LEFT);
        searchBar.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(search, Priority.ALWAYS);
        VBox discover = dashboardCard("DISCOVER ON MODRINTH", searchBar, searchStatus, results);
        discover.setMaxWidth(Double.MAX_VALUE);
        body.getChildren().addAll(header, discover, dashboardCard("INSTALLED MODS", list));
        return pageScroll(body);
    }

    /**
     * Runs a Modrinth search on a worker, filtered to the profile's Minecraft version and loader.
     * The profile is captured before the worker starts, so switching profiles mid-search changes
     * neither the filter nor the message. Old results are cleared first, and only RuntimeException
     * is turned into a status message and toast.
     */
    private void searchModrinth(String query, VBox results, Label status) {
        results.getChildren().clear();
        status.setText("Searching Modrinth...");
        LauncherProfile targetProfile = selectedProfile;
        Thread worker = new Thread(() -> {
            try {
                List<ModrinthMod> found = modrinthService.search(
                        query, targetProfile.getMinecraftVersion(), targetProfile.getLoader());
                Platform.runLater(() -> {
                    // With 12 results for a profile on 1.21.11 the status reads "12 compatible
                    // results for Minecraft 1.21.11".
                    status.setText(found.isEmpty()
                            ? "No compatible Fabric mods found."
                            : found.size() + " compatible results for Minecraft "
                                    + targetProfile.getMinecraftVersion());
                    if (found.isEmpty()) {
                        results.getChildren().add(emptyState("No results", "Try a broader mod name or category."));
                    } else {
                        // Each result row gets the same status label, so install progress appears
                        // under the search bar.
                        found.forEach(mod -> results.getChildren().add(modrinthRow(mod, status)));
                    }
                });
            } catch (RuntimeException exception) {
                logs.error(exception.getMessage());
                Platform.runLater(() -> {
                    status.setText(exception.getMessage());
                    showToast(exception.getMessage(), true);
                });
            }
        }, "glxy-modrinth-search");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Builds one search result: icon, title, author, a compact download count, description, and
     * View and Install buttons. A missing or blank icon address falls back to the launcher logo.
     */
    private Node modrinthRow(ModrinthMod mod, Label status) {
        Node icon = mod.iconUrl() == null || mod.iconUrl().isBlank() ? logoView(46) : modrinthIcon(mod.iconUrl());
        Label description = wrapLabel(mod.description(), "modrinth-description");
        VBox copy = new VBox(4, label(mod.title(), "row-title"),
                label("by " + mod.author() + "  |  " + NumberFormat.getCompactNumberInstance().format(mod.downloads()) + " downloads", "small-muted"),
                description);
        HBox.setHgrow(copy, Priority.ALWAYS);
        HBox identity = new HBox(12, icon, copy);
        identity.setAlignment(Pos.CENTER_LEFT);
        Button view = button("View", "secondary-button",
                () -> openWeb("https://modrinth.com/mod/" + mod.slug()));
        // Holds the Install button so its own handler can disable it and change its text.
        Button[] installHolder = new Button[1];
        Button install = button("Install", "primary-button", () ->
                installModrinthMod(mod, status, installHolder[0]));
        installHolder[0] = install;
        VBox actions = new VBox(7,
                label("Fabric " + selectedProfile.getMinecraftVersion(), "source-pill"),
                new HBox(7, view, install)); actions.setAlignment(Pos.CENTER_RIGHT);
        BorderPane row = new BorderPane(); row.getStyleClass().add("modrinth-row");
        row.setLeft(identity); row.setRight(actions);
        BorderPane.setMargin(actions, new Insets(0, 0, 0, 14));
        return row;
    }

    /**
     * Passing true loads the icon in the background, so rows appear at once and icons fill in when
     * downloaded.
     */
    private Node modrinthIcon(String url) {
        ImageView icon = new ImageView(new Image(url, true));
        icon.setFitWidth(46);
        icon.setFitHeight(46);
        icon.setPreserveRatio(true);
        icon.setSmooth(true);
        icon.getStyleClass().add("modrinth-icon");
        return icon;
    }

    /**
     * Installs a Modrinth mod into the profile captured at call time, with its button locked and
     * showing "Installing...". Progress messages go to the status label. On success the Mods page
     * is rebuilt only if it is still the visible page, which also discards this button; on failure
     * the button is enabled and relabelled so the user can retry.
     */
    private void installModrinthMod(ModrinthMod mod, Label status, Button installButton) {
        status.setText("Preparing " + mod.title() + "...");
        installButton.setDisable(true);
        installButton.setText("Installing...");
        LauncherProfile targetProfile = selectedProfile;
        Thread worker = new Thread(() -> {
            try {
                ModrinthService.InstallResult result = modrinthService.install(
                        mod, targetProfile, message -> Platform.runLater(() -> status.setText(message)));
                // Logs the installed version and the number of files the install placed.
                logs.info("Installed Modrinth mod " + mod.title() + " "
                        + result.versionNumber() + " with "
                        + result.files().size() + " file(s)");
                Platform.runLater(() -> {
                    showToast(mod.title() + " installed with required dependencies", false);
                    if ("Mods".equals(currentPage)) {
                        navigate("Mods");
                    }
                });
            } catch (RuntimeException exception) {
                logs.error("Modrinth install failed: " + exception.getMessage());
                Platform.runLater(() -> {
                    status.setText(exception.getMessage());
                    installButton.setDisable(false);
                    installButton.setText("Install");
                    showToast("Install failed: " + exception.getMessage(), true);
                });
            }
        }, "glxy-modrinth-install");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Shows one installed mod with an enable checkbox, its path, its compatibility and a Remove
     * button. A successful toggle or removal rebuilds the page so names and paths match the files.
     */
    private Node modRow(ManagedMod mod) {
        CheckBox enabled = new CheckBox(mod.fileName()); enabled.setSelected(mod.enabled());
        enabled.getStyleClass().add("row-title");
        // If the toggle fails, the checkbox returns to the mod's state when the row was built and
        // the error is shown as a toast.
        enabled.setOnAction(event -> { try { modService.setEnabled(selectedProfile, mod, enabled.isSelected()); showToast(enabled.isSelected() ? "Mod enabled" : "Mod disabled", false); navigate("Mods"); } catch (RuntimeException e) { enabled.setSelected(mod.enabled()); showToast(e.getMessage(), true); } });
        VBox copy = new VBox(5, enabled, label(mod.path().toString(), "small-muted"));
        Button remove = button("Remove", "danger-button", () -> { modService.remove(mod); showToast("Mod removed", false); navigate("Mods"); });
        HBox meta = new HBox(10, label(mod.compatibility(), "status-pill"), remove); meta.setAlignment(Pos.CENTER_RIGHT);
        BorderPane row = new BorderPane(); row.getStyleClass().add("list-row"); row.setLeft(copy); row.setRight(meta); return row;
    }

    /**
     * Builds the profile list and an editor for the selected entry. The ListView holds its own
     * copy of profiles, so after each create, duplicate or delete the items are reset from the
     * shared list before reselecting.
     */
    private Node createProfilesPage() {
        HBox split = new HBox(16); split.getStyleClass().add("page-body");
        ListView<LauncherProfile> list = new ListView<>(FXCollections.observableArrayList(profiles));
        list.getStyleClass().add("profile-list"); list.setPrefWidth(280);
        // A cell is marked "[Selected]" when its id equals the id stored in settings, not by
        // comparing objects.
        list.setCellFactory(view -> new ListCell<>() { @Override protected void updateItem(LauncherProfile profile, boolean empty) { super.updateItem(profile, empty); setText(empty || profile == null ? null : profile.getName() + (profile.getId().equals(settings.getSelectedProfileId()) ? "  [Selected]" : "")); } });
        list.getSelectionModel().select(selectedProfile);
        VBox editorHost = new VBox(); HBox.setHgrow(editorHost, Priority.ALWAYS);
        // Rebuilds the editor for the list's current selection and leaves it unchanged when
        // nothing is selected.
        Runnable renderEditor = () -> { LauncherProfile profile = list.getSelectionModel().getSelectedItem(); if (profile != null) editorHost.getChildren().setAll(profileEditor(profile, list)); };
        list.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> renderEditor.run());
        // Selecting the new profile fires the selection listener, which renders its editor.
        Button create = button("New", "secondary-button", () -> { LauncherProfile profile = profileService.create(profiles, "New Profile"); list.getItems().setAll(profiles); list.getSelectionModel().select(profile); showToast("Profile created", false); });
        Button duplicate = button("Duplicate", "secondary-button", () -> { LauncherProfile source = list.getSelectionModel().getSelectedItem(); if (source == null) return; LauncherProfile copy = profileService.duplicate(profiles, source); list.getItems().setAll(profiles); list.getSelectionModel().select(copy); showToast("Profile duplicated", false); });
        // Deletion is refused when the service returns false. When the selected profile is
        // deleted, the first remaining profile becomes selected before the list reselects
        // selectedProfile.
        Button delete = button("Delete", "danger-button", () -> { LauncherProfile profile = list.getSelectionModel().getSelectedItem(); if (profile == null) return; if (!profileService.delete(profiles, profile)) { showToast("At least one profile is required", true); return; } if (profile == selectedProfile) selectProfile(profiles.get(0)); list.getItems().setAll(profiles); list.getSelectionModel().select(selectedProfile); showToast("Profile deleted", false); });
        VBox listPanel = dashboardCard("PROFILES", list, new HBox(8, create, duplicate, delete)); listPanel.setPrefWidth(330);
        // The initial select call happened before the listener existed, so the first editor is
        // rendered explicitly here.
        VBox.setVgrow(list, Priority.ALWAYS); split.getChildren().addAll(listPanel, editorHost); renderEditor.run(); return split;
    }

    /**
     * Edits one profile. Nothing is written until Save copies every field into the profile and
     * saves the whole profiles list; Set Selected makes it the active profile.
     */
    private Node profileEditor(LauncherProfile profile, ListView<LauncherProfile> list) {
        TextField name = field(profile.getName());
        // Version and loader each offer a single choice; setValue shows whatever the profile
        // already holds.
        ComboBox<String> version = new ComboBox<>(FXCollections.observableArrayList("1.21.11")); version.setValue(profile.getMinecraftVersion());
        ComboBox<String> loader = new ComboBox<>(FXCollections.observableArrayList("Fabric")); loader.setValue(profile.getLoader());
        ComboBox<Integer> ram = new ComboBox<>(FXCollections.observableArrayList(RAM_OPTIONS)); ram.setValue(profile.getRamGb());
        TextField javaPath = field(profile.getJavaPath()); TextField gameDirectory = field(profile.getGameDirectory());
        // Read-only because Save always resets it to the default folder derived from the profile
        // id.
        TextField modsDirectory = field(profile.getModsDirectory()); modsDirectory.setEditable(false);
        TextField jvmArgs = field(String.join(" ", profile.getJvmArgs())); TextField gameArgs = field(String.join(" ", profile.getGameArgs()));
        TextField width = field(Integer.toString(profile.getResolutionWidth())); TextField height = field(Integer.toString(profile.getResolutionHeight()));
        Button selectJava = button("Select Java", "secondary-button", () -> chooseJava(javaPath));
        Button selectGame = button("Choose Folder", "secondary-button", () -> chooseDirectory(gameDirectory));
        GridPane form = new GridPane(); form.setHgap(14); form.setVgap(10);
        int row = 0;
        row = formRow(form, row, "Name", name); row = formRow(form, row, "Minecraft version", version);
        row = formRow(form, row, "Loader", loader); row = formRow(form, row, "RAM (GB)", ram);
        row = formRow(form, row, "Java path", new HBox(8, javaPath, selectJava));
        row = formRow(form, row, "Minecraft files directory", new HBox(8, gameDirectory, selectGame));
        row = formRow(form, row, "GLXY mods directory", modsDirectory); row = formRow(form, row, "JVM args", jvmArgs);
        row = formRow(form, row, "Game args", gameArgs); row = formRow(form, row, "Resolution", new HBox(8, width, label("x", "muted"), height));
        formRow(form, row, "Last used", label(profile.getLastUsedAt(), "detail-value"));
        Button save = button("Save Profile", "primary-button", () -> {
            // A blank name is stored as "Profile"; any other name is trimmed.
            profile.setName(name.getText().isBlank() ? "Profile" : name.getText().trim());
            profile.setMinecraftVersion(version.getValue()); profile.setLoader(loader.getValue()); profile.setRamGb(ram.getValue());
            profile.setJavaPath(javaPath.getText().trim()); profile.setGameDirectory(gameDirectory.getText().trim());
            profile.setModsDirectory(LauncherPaths.defaultModsDirectory(profile.getId()).toString());
            // Arguments are split on whitespace; unreadable resolution values fall back to 1280 by
            // 720, so "abc" becomes 1280.
            profile.setJvmArgs(parseArguments(jvmArgs.getText())); profile.setGameArgs(parseArguments(gameArgs.getText()));
            profile.setResolutionWidth(parseInt(width.getText(), 1280)); profile.setResolutionHeight(parseInt(height.getText(), 720));
            profileService.save(profiles); list.refresh();
            // The stored selected-profile name follows a rename only when this is the selected
            // profile; settings are saved either way.
            if (profile == selectedProfile) settings.setSelectedProfile(profile.getName());
            settingsService.save(settings); showToast("Profile saved", false);
        });
        Button select = button("Set Selected", "outline-button", () -> { selectProfile(profile); list.refresh(); showToast("Selected profile: " + profile.getName(), false); });
        return dashboardCard("PROFILE EDITOR", form, new HBox(10, save, select));
    }

    /**
     * Makes a profile active: copies its id, name, version and RAM into settings, saves them and
     * prepares its mods folder. The current page is not rebuilt.
     */
    private void selectProfile(LauncherProfile profile) { selectedProfile = profile; settings.setSelectedProfileId(profile.getId()); settings.setSelectedProfile(profile.getName()); settings.setSelectedVersion(profile.getMinecraftVersion()); settings.setRamGb(profile.getRamGb()); settingsService.save(settings); modService.ensure(profile); }

    /**
     * Manages saved servers with a list and an editor form. The ListView holds its own copy of
     * servers, so Add and Delete rebuild the page after saving, while Save edits the selected
     * entry in place and only refreshes the cells.
     */
    private Node createServersPage() {
        VBox body = new VBox(16); body.getStyleClass().add("page-body");
        ListView<ServerEntry> list = new ListView<>(FXCollections.observableArrayList(servers)); list.getStyleClass().add("profile-list");
        list.setCellFactory(view -> new ListCell<>() { @Override protected void updateItem(ServerEntry server, boolean empty) { super.updateItem(server, empty); setText(empty || server == null ? null : server.getName() + "   " + server.getAddress()); } });
        TextField name = field(""); TextField address = field(""); TextField version = field("1.21.11"); TextArea description = new TextArea(); description.setPrefRowCount(3);
        // Selecting an entry copies its fields into the form; a cleared selection leaves the form
        // untouched.
        list.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, server) -> { if (server == null) return; name.setText(server.getName()); address.setText(server.getAddress()); version.setText(server.getVersionNote()); description.setText(server.getDescription()); });
        if (!servers.isEmpty()) list.getSelectionModel().select(0);
        GridPane form = new GridPane(); form.setHgap(12); form.setVgap(10);
        int row = 0;
        row = formRow(form, row, "Server name", name);
        row = formRow(form, row, "Address", address);
        row = formRow(form, row, "Version note", version);
        formRow(form, row, "Description", description);
        // Add ignores the selection and creates a new entry with a random UUID; a blank name is
        // stored as "Server".
        Button add = button("Add", "primary-button", () -> { ServerEntry server = new ServerEntry(); server.setId(UUID.randomUUID().toString()); server.setName(name.getText().isBlank() ? "Server" : name.getText().trim()); server.setAddress(address.getText().trim()); server.setVersionNote(version.getText().trim()); server.setDescription(description.getText().trim()); servers.add(server); serverService.save(servers); navigate("Servers"); showToast("Server added", false); });
        // Unlike Add, Save stores a blank name as empty.
        Button save = button("Save", "secondary-button", () -> { ServerEntry server = list.getSelectionModel().getSelectedItem(); if (server == null) return; server.setName(name.getText().trim()); server.setAddress(address.getText().trim()); server.setVersionNote(version.getText().trim()); server.setDescription(description.getText().trim()); serverService.save(servers); list.refresh(); showToast("Server saved", false); });
        Button delete = button("Delete", "danger-button", () -> { ServerEntry server = list.getSelectionModel().getSelectedItem(); if (server == null) return; servers.remove(server); serverService.save(servers); navigate("Servers"); showToast("Server deleted", false); });
        // Copies the address as currently typed, which may differ from the saved entry.
        Button copy = button("Copy Address", "secondary-button", () -> copyText(address.getText()));
        // The list takes 42% of the width and the editor 58%.
        GridPane layout = new GridPane(); layout.setHgap(16); ColumnConstraints left = new ColumnConstraints(); left.setPercentWidth(42); ColumnConstraints right = new ColumnConstraints(); right.setPercentWidth(58); layout.getColumnConstraints().addAll(left, right);
        layout.add(dashboardCard("SAVED SERVERS", list), 0, 0); layout.add(dashboardCard("SERVER EDITOR", form, new HBox(8, add, save, delete, copy)), 1, 0);
        body.getChildren().addAll(label("Saved Servers", "page-title"), layout, wrapLabel("Live ping is intentionally not shown because it is not implemented.", "small-muted"));
        return pageScroll(body);
    }

    /**
     * Builds the settings form from the current settings; nothing is written until Save. Toggling
     * reduce motion enables or disables the duration choice at once, even before saving.
     */
    private Node createSettingsPage() {
        VBox body = new VBox(16); body.getStyleClass().add("page-body");
        CheckBox closeAfterLaunch = check("Close launcher after launch", settings.isCloseAfterLaunch());
        CheckBox startMinimized = check("Start minimized", settings.isStartMinimized());
        CheckBox debugLogs = check("Debug logs", settings.isDebugLogs());
        CheckBox reduceMotion = check("Reduce motion", settings.isReduceMotion());
        CheckBox interfaceAnimations = check("Enable interface animations", settings.isInterfaceAnimations());
        TextField javaPath = field(settings.getJavaExecutable()); TextField gameDirectory = field(settings.getGameDirectory());
        TextField microsoftClientId = field(settings.getMicrosoftClientId());
        ComboBox<Integer> ram = new ComboBox<>(FXCollections.observableArrayList(RAM_OPTIONS)); ram.setValue(settings.getRamGb());
        // The slider starts at the stored accent intensity within 0.25 to 1.0.
        Slider accent = new Slider(0.25, 1.0, settings.getAccentIntensity()); accent.setShowTickLabels(true); accent.setShowTickMarks(true);
        VBox general = dashboardCard("GENERAL", closeAfterLaunch, startMinimized, debugLogs);
        GridPane minecraft = new GridPane(); minecraft.setHgap(12); minecraft.setVgap(10);
        int row = 0;
        row = formRow(minecraft, row, "Default Java", new HBox(8, javaPath, button("Select", "secondary-button", () -> chooseJava(javaPath))));
        row = formRow(minecraft, row, "Minecraft directory", new HBox(8, gameDirectory, button("Choose", "secondary-button", () -> chooseDirectory(gameDirectory))));
        row = formRow(minecraft, row, "Default RAM", ram);
        formRow(minecraft, row, "Microsoft client ID", microsoftClientId);
        // Animation durations offered in milliseconds.
        ComboBox<Integer> animationDuration = new ComboBox<>(FXCollections.observableArrayList(
                120, 180, 260, 350));
        animationDuration.setValue(settings.getAnimationDurationMs());
        animationDuration.setDisable(reduceMotion.isSelected());
        reduceMotion.selectedProperty().addListener((observable, oldValue, selected) ->
                animationDuration.setDisable(selected));
        VBox appearance = dashboardCard("APPEARANCE",
                interfaceAnimations,
                reduceMotion,
                label("Animation duration (ms)", "form-label"), animationDuration,
                label("Accent intensity", "form-label"), accent);
        // Copies every control into settings and saves once. Animation switches and durations
        // apply to the next animation right away, because animationsEnabled and animateScale read
        // settings each time.
        Button save = button("Save Settings", "primary-button", () -> {
            settings.setCloseAfterLaunch(closeAfterLaunch.isSelected()); settings.setStartMinimized(startMinimized.isSelected()); settings.setDebugLogs(debugLogs.isSelected()); settings.setReduceMotion(reduceMotion.isSelected());
            settings.setInterfaceAnimations(interfaceAnimations.isSelected());
            settings.setAnimationDurationMs(animationDuration.getValue());
            settings.setJavaExecutable(javaPath.getText().trim()); settings.setGameDirectory(gameDirectory.getText().trim());
            settings.setRamGb(ram.getValue());
            settings.setMicrosoftClientId(microsoftClientId.getText().trim()); settings.setAccentIntensity(accent.getValue()); settingsService.save(settings); showToast("Settings saved", false);
        });
        Button openAppData = button("Open App Data", "secondary-button", () -> openFolder(LauncherPaths.appDataDirectory()));
        // Replaces the settings object with defaults and rebuilds this page so the controls show
        // them. Profiles and servers are left as they are.
        Button reset = button("Reset Config", "danger-button", () -> { settings = LauncherSettings.defaults(); settingsService.save(settings); showToast("Launcher settings reset", false); navigate("Settings"); });
        // Two equal columns at 50% each.
        GridPane grid = new GridPane(); grid.setHgap(16); grid.setVgap(16); ColumnConstraints half = new ColumnConstraints(); half.setPercentWidth(50); half.setHgrow(Priority.ALWAYS); ColumnConstraints halfTwo = new ColumnConstraints(); halfTwo.setPercentWidth(50); halfTwo.setHgrow(Priority.ALWAYS); grid.getColumnConstraints().addAll(half, halfTwo);
        grid.add(general, 0, 0); grid.add(dashboardCard("MINECRAFT", minecraft), 1, 0); grid.add(appearance, 0, 1); grid.add(dashboardCard("ADVANCED", openAppData, reset), 1, 1);
        body.getChildren().addAll(label("Launcher Settings", "page-title"), grid, save); return pageScroll(body);
    }

    /**
     * Reuses the single log viewer, which scrolls by itself, so the page is not wrapped in
     * pageScroll.
     */
    private Node createLogsPage() {
        VBox body = new VBox(14); body.getStyleClass().add("page-body");
        // Copy and Export take the service's full log text, not just what the viewer shows.
        HBox actions = new HBox(10, button("Copy Logs", "secondary-button", () -> copyText(logs.text())), button("Export Logs", "secondary-button", this::exportLogs), button("Clear Logs", "danger-button", logs::clear), button("Open Logs Folder", "secondary-button", () -> openFolder(logs.logsDirectory())));
        logViewer.setPrefHeight(650); VBox.setVgrow(logViewer, Priority.ALWAYS);
        body.getChildren().addAll(label("Launcher Logs", "page-title"), actions, logViewer); return body;
    }

    /**
     * Re-checks Java, the game directory, Minecraft and Fabric for the selected profile. It
     * returns at once if the current page holds no status labels, for example when the user left
     * Home before this ran. Checks run on a worker and results are applied on the FX thread.
     */
    private void refreshHomeStatus() {
        Node current = pageHost.getChildren().isEmpty() ? null : pageHost.getChildren().get(0);
        StatusLabels labels = findStatusLabels(current); if (labels == null) return;
        setStatus(labels.java(), "Checking", "status-pending"); setStatus(labels.directory(), "Checking", "status-pending");
        setStatus(labels.minecraft(), "Checking", "status-pending"); setStatus(labels.fabric(), "Checking", "status-pending");
        Thread worker = new Thread(() -> {
            // Looks for Java 21, trying the profile's Java path.
            Optional<JavaInstallation> javaFound = javaService.detectJava21(selectedProfile.getJavaPath());
            boolean directory = Files.isDirectory(Path.of(selectedProfile.getGameDirectory()));
            boolean minecraftInstalled = versionService.isInstalled(selectedProfile.getMinecraftVersion(), Path.of(selectedProfile.getGameDirectory()));
            // Fabric is checked against the libraries folder inside the profile's game directory.
            boolean fabricInstalled = fabricService.isInstalled(selectedProfile.getMinecraftVersion(), Path.of(selectedProfile.getGameDirectory()).resolve("libraries"));
            Platform.runLater(() -> {
                setStatus(labels.java(), javaFound.isPresent() ? "Detected" : "Missing", javaFound.isPresent() ? "status-good" : "status-bad");
                setStatus(labels.directory(), directory ? "Found" : "Will create", directory ? "status-good" : "status-warning");
                setStatus(labels.minecraft(), minecraftInstalled ? "Installed" : "Available", minecraftInstalled ? "status-good" : "status-warning");
                setStatus(labels.fabric(), fabricInstalled ? "Installed" : "Available", fabricInstalled ? "status-good" : "status-warning");
                // A found Java is written into both the profile and the default settings, and both
                // are saved, so later launches reuse it.
                javaFound.ifPresent(installation -> { selectedProfile.setJavaPath(installation.executable().toString()); settings.setJavaExecutable(installation.executable().toString()); profileService.save(profiles); settingsService.save(settings); logs.info("Java 21 detected: " + installation.executable()); });
            });
        }, "glxy-status-check"); worker.setDaemon(true); worker.start();
    }

    /**
     * Depth-first search for the first node whose user data is a StatusLabels record; returns null
     * when none is found.
     */
    private StatusLabels findStatusLabels(Node node) {
        if (node == null) return null;
        if (node.getUserData() instanceof StatusLabels labels) return labels;
        // A ScrollPane lists its content as a child only once its skin exists, so look in it directly.
        if (node instanceof ScrollPane scroll) return findStatusLabels(scroll.getContent());
        if (node instanceof Parent parent) for (Node child : parent.getChildrenUnmodifiable()) { StatusLabels childLabels = findStatusLabels(child); if (childLabels != null) return childLabels; }
        return null;
    }

    /**
     * Runs install and repair for the selected profile on a worker; it can be started from Home or
     * Launch.
     */
    private void repairProfile() {
        showToast("Profile repair started", false); if (operationProgress != null) operationProgress.setProgress(0);
        // Progress arrives as 0-100 and is scaled to the bar's 0-1 range, e.g. 45 becomes 0.45.
        // Each message is shown in the page title while repair runs; the page's name comes back
        // when it ends, and the Launch page is rebuilt only if it is still the visible page.
        Thread worker = new Thread(() -> { try { launchService.repair(selectedProfile, (percent, message) -> Platform.runLater(() -> { if (operationProgress != null) operationProgress.setProgress(percent / 100.0); pageContext.setText(message); })); Platform.runLater(() -> { pageContext.setText(currentPage); showToast("Minecraft 1.21.11 and Fabric installed", false); if ("Launch".equals(currentPage)) { navigate("Launch"); } }); } catch (RuntimeException e) { logs.error("Repair failed: " + e.getMessage()); Platform.runLater(() -> { if (operationProgress != null) operationProgress.setProgress(0); pageContext.setText(currentPage); showToast("Repair failed: " + e.getMessage(), true); }); } }, "glxy-repair"); worker.setDaemon(true); worker.start();
    }

    /**
     * Accepts a chosen executable only if validation reports Java 21; otherwise the field keeps
     * its old text.
     */
    private void chooseJava(TextField field) {
        FileChooser chooser = new FileChooser(); chooser.setTitle("Select Java 21 executable"); chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Java executable", "java.exe", "java")); File selected = chooser.showOpenDialog(stage); if (selected == null) return;
        Optional<JavaInstallation> validated = javaService.validate(selected.toPath()); if (validated.isEmpty() || !validated.get().isJava21()) { showToast("Selected executable is not Java 21", true); return; }
        field.setText(selected.getAbsolutePath()); showToast("Java 21 detected", false);
    }

    /**
     * Starts the chooser in the field's folder only when that text names an existing directory;
     * cancelling leaves the field unchanged.
     */
    private void chooseDirectory(TextField field) { DirectoryChooser chooser = new DirectoryChooser(); chooser.setTitle("Choose directory"); Path current = field.getText().isBlank() ? null : Path.of(field.getText()); if (current != null && Files.isDirectory(current)) chooser.setInitialDirectory(current.toFile()); File selected = chooser.showDialog(stage); if (selected != null) field.setText(selected.getAbsolutePath()); }

    /**
     * Cancelling the save dialog exports nothing.
     */
    private void exportLogs() { FileChooser chooser = new FileChooser(); chooser.setTitle("Export GLXY logs"); chooser.setInitialFileName("glxy-launcher.log"); File target = chooser.showSaveDialog(stage); if (target != null) { logs.export(target.toPath()); showToast("Logs exported", false); } }

    /**
     * The Desktop call runs on a daemon worker: on Linux it can block the JavaFX thread for good.
     */
    private void openFolder(Path path) { Thread worker = new Thread(() -> { try { fileSystemService.openDirectory(path); } catch (RuntimeException exception) { Platform.runLater(() -> showToast(exception.getMessage(), true)); } }, "glxy-open-folder"); worker.setDaemon(true); worker.start(); }

    /**
     * Desktop browsing is unavailable on some systems. That case and any browse error become an
     * error toast instead of an exception. The browse call runs on a daemon worker, as openFolder's does.
     */
    private void openWeb(String url) {
        Thread worker = new Thread(() -> {
            try {
                if (!Desktop.isDesktopSupported()) {
                    throw new IllegalStateException("Opening a browser is not supported on this system.");
                }
                Desktop.getDesktop().browse(URI.create(url));
            } catch (Exception exception) {
                Platform.runLater(() -> showToast("Unable to open page: " + exception.getMessage(), true));
            }
        }, "glxy-open-web");
        worker.setDaemon(true);
        worker.start();
    }
    /**
     * Puts the title label first, then the given children in order, in a card that fills its
     * cell's width.
     */
    private VBox dashboardCard(String title, Node... children) { VBox card = new VBox(13); card.getStyleClass().add("dashboard-card"); card.setMaxWidth(Double.MAX_VALUE); card.setFillWidth(true); card.getChildren().add(label(title, "card-title")); card.getChildren().addAll(children); return card; }
    private Node statusLine(String title, Label value) { BorderPane line = new BorderPane(); line.getStyleClass().add("status-line"); line.setLeft(label(title, "muted")); line.setRight(value); return line; }
    private Node statLine(String title, String value) { BorderPane line = new BorderPane(); line.getStyleClass().add("status-line"); line.setLeft(label(title, "muted")); line.setRight(label(value, "detail-value")); return line; }
    private Label statusValue(String text, String style) { Label value = label(text, style); value.getStyleClass().add("status-value"); return value; }
    /**
     * Removes all four status classes before adding one, so a label never carries two status
     * colours.
     */
    private void setStatus(Label label, String text, String style) { label.setText(text); label.getStyleClass().removeAll("status-pending", "status-good", "status-warning", "status-bad"); label.getStyleClass().add(style); }
    private Node emptyState(String title, String detail) { VBox state = new VBox(8, label(title, "empty-title"), wrapLabel(detail, "muted")); state.getStyleClass().add("empty-state"); state.setAlignment(Pos.CENTER); return state; }
    private Button actionButton(String text, Runnable action) { Button button = button(text, "action-button", action); button.setMaxWidth(Double.MAX_VALUE); return button; }
    private Button compactButton(String text, Runnable action) { return button(text, "compact-button", action); }
    /**
     * Every button built here also gets the shared hover and press scale animation.
     */
    private Button button(String text, String styleClass, Runnable action) {
        Button button = new Button(text);
        button.getStyleClass().add(styleClass);
        button.setOnAction(event -> action.run());
        attachButtonAnimation(button);
        return button;
    }

    /**
     * Resets opacity and offset first so a page shown without animation is fully visible. With
     * animations on, the page fades from 0 to 1 while sliding from 16px right to its place over
     * the configured duration.
     */
    private void playPageTransition(Node page) {
        page.setOpacity(1);
        page.setTranslateX(0);
        if (!animationsEnabled()) {
            return;
        }

        page.setOpacity(0);
        page.setTranslateX(16);
        FadeTransition fade = new FadeTransition(animationDuration(), page);
        fade.setFromValue(0); fade.setToValue(1);
        TranslateTransition slide = new TranslateTransition(animationDuration(), page);
        slide.setFromX(16); slide.setToX(0);
        slide.setInterpolator(Interpolator.EASE_OUT);
        ParallelTransition transition = new ParallelTransition(fade, slide);
        pageAnimation = transition;
        transition.setOnFinished(done -> {
            // Clears the field only if no newer transition has replaced this one.
            if (pageAnimation == transition) {
                pageAnimation = null;
            }
        });
        transition.play();
    }

    /**
     * Hover scales to 1.025 and press to 0.975 at 0.55 of the normal duration; release returns to
     * the hover size if the pointer is still over the button.
     */
    private void attachButtonAnimation(Button button) {
        button.setOnMouseEntered(event -> animateScale(button, 1.025, 1.0));
        button.setOnMouseExited(event -> animateScale(button, 1.0, 1.0));
        button.setOnMousePressed(event -> animateScale(button, 0.975, 0.55));
        button.setOnMouseReleased(event -> animateScale(button, button.isHover() ? 1.025 : 1.0, 0.55));
    }

    /**
     * Animates a node's scale to a target. With animations off the scale is reset to 1 at once.
     * The running transition is stored in the node's properties and stopped before a new one
     * starts, so two never compete. The duration has a 70ms floor: 120ms times 0.55 is 66, raised
     * to 70, while 180 times 0.55 gives 99.
     */
    private void animateScale(Node node, double target, double durationFactor) {
        if (!animationsEnabled()) {
            node.setScaleX(1); node.setScaleY(1);
            return;
        }

        Object previous = node.getProperties().get("glxy-scale-transition");
        if (previous instanceof ScaleTransition previousTransition) {
            previousTransition.stop();
        }

        ScaleTransition scaleTransition = new ScaleTransition(Duration.millis(
                Math.max(70, settings.getAnimationDurationMs() * durationFactor)), node);
        scaleTransition.setToX(target);
        scaleTransition.setToY(target);
        scaleTransition.setInterpolator(Interpolator.EASE_OUT);
        node.getProperties().put("glxy-scale-transition", scaleTransition);
        scaleTransition.play();
    }

    /**
     * False until settings are loaded, and whenever animations are off or reduced motion is on.
     */
    private boolean animationsEnabled() {
        return settings != null && settings.isInterfaceAnimations()
                && !settings.isReduceMotion();
    }

    /**
     * 180ms is used when settings are not yet loaded.
     */
    private Duration animationDuration() {
        return Duration.millis(settings == null ? 180 : settings.getAnimationDurationMs());
    }
    private CheckBox check(String text, boolean selected) { CheckBox check = new CheckBox(text); check.setSelected(selected); return check; }
    /**
     * A null value becomes an empty field; fields grow to fill their row.
     */
    private TextField field(String value) { TextField field = new TextField(value == null ? "" : value); field.setMinWidth(160); field.setMaxWidth(Double.MAX_VALUE); HBox.setHgrow(field, Priority.ALWAYS); return field; }
    private Label label(String text, String styleClass) { Label label = new Label(text == null ? "" : text); label.getStyleClass().add(styleClass); return label; }
    private Label wrapLabel(String text, String styleClass) { Label label = label(text, styleClass); label.setWrapText(true); return label; }
    private Region spacer() { Region spacer = new Region(); HBox.setHgrow(spacer, Priority.ALWAYS); return spacer; }
    private ScrollPane pageScroll(Node content) { ScrollPane scroll = new ScrollPane(content); scroll.setFitToWidth(true); scroll.getStyleClass().add("page-scroll"); return scroll; }
    private int formRow(GridPane grid, int row, String title, Node field) { grid.add(label(title, "form-label"), 0, row); grid.add(field, 1, row); GridPane.setHgrow(field, Priority.ALWAYS); return row + 1; }
    /**
     * Splits on runs of whitespace into a mutable list: "  -Xss2M   -Dx=1 " gives -Xss2M and
     * -Dx=1. Quotes are not treated specially. Blank or null input gives an empty list.
     */
    private List<String> parseArguments(String value) { if (value == null || value.isBlank()) return new ArrayList<>(); return new ArrayList<>(List.of(value.trim().split("\\s+"))); }
    /**
     * Trims before parsing; text that is not an integer gives the fallback.
     */
    private int parseInt(String value, int fallback) { try { return Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return fallback; } }
    /**
     * A null value is copied as an empty string.
     */
    private void copyText(String text) { ClipboardContent content = new ClipboardContent(); content.putString(text == null ? "" : text); Clipboard.getSystemClipboard().setContent(content); showToast("Copied", false); }

    /**
     * Shows a message for 3.4 seconds, then fades it out over 250ms, or hides it at once when
     * animations are off. Any pending pause or fade is stopped first, so a new toast always gets
     * its full time and is not hidden by the previous one's timer.
     */
    private void showToast(String message, boolean error) {
        if (toastPause != null) {
            toastPause.stop();
        }
        if (toastFade != null) {
            toastFade.stop();
        }

        toast.setText(message);
        toast.getStyleClass().removeAll("toast-error", "toast-success");
        toast.getStyleClass().add(error ? "toast-error" : "toast-success");
        toast.setOpacity(1);
        toast.setVisible(true);

        toastPause = new PauseTransition(Duration.seconds(3.4));
        toastPause.setOnFinished(event -> {
            if (!animationsEnabled()) {
                toast.setVisible(false);
                return;
            }
            toastFade = new FadeTransition(Duration.millis(250), toast);
            toastFade.setToValue(0);
            toastFade.setOnFinished(done -> toast.setVisible(false));
            toastFade.play();
        });
        toastPause.play();
    }

    /**
     * Stops the page and toast animations on exit; the worker threads are daemons and do not hold
     * the JVM open.
     */
    @Override
    public void stop() {
        stopPageAnimations();
        if (toastPause != null) {
            toastPause.stop();
        }
        if (toastFade != null) {
            toastFade.stop();
        }
    }

    /**
     * Falls back to a text label when the logo asset is absent.
     */
    private Node logoView(double width) { Image logo = loadImage("/assets/logo.png"); if (logo == null) return label("GLXY", "brand-title"); ImageView view = new ImageView(logo); view.setPreserveRatio(true); view.setSmooth(true); view.setFitWidth(width); return view; }
    /**
     * Returns null when the resource is missing or closing its stream fails.
     */
    private Image loadImage(String path) { try (InputStream input = getClass().getResourceAsStream(path)) { return input == null ? null : new Image(input); } catch (IOException exception) { return null; } }
    private String resourceUrl(String path) { return Objects.requireNonNull(getClass().getResource(path)).toExternalForm(); }

    /**
     * The home status labels that refreshHomeStatus updates, carried as the system card's user
     * data.
     */
    private record StatusLabels(Label java, Label directory, Label minecraft, Label fabric) {}

    /**
     * One launch step's row: step name, detail message and status label. Only the Launch page
     * creates rows, one per LaunchStep.
     */
    private final class StepRow {
        private final Label state = label("Pending", "step-pending");
        private final Label detail = label("Waiting", "small-muted");
        private final BorderPane node = new BorderPane();
        private StepRow(LaunchStep step) { VBox copy = new VBox(3, label(step.label(), "row-title"), detail); node.getStyleClass().add("step-row"); node.setLeft(copy); node.setRight(state); }
        private BorderPane node() { return node; }
        /**
         * Formats the enum name with one capital, so COMPLETE shows as "Complete", and swaps the
         * style class; PENDING and any other status get the pending style.
         */
        private void update(StepStatus status, String message) { state.setText(status.name().substring(0, 1) + status.name().substring(1).toLowerCase()); detail.setText(message); state.getStyleClass().removeAll("step-pending", "step-active", "step-complete", "step-failed"); state.getStyleClass().add(switch (status) { case ACTIVE -> "step-active"; case COMPLETE -> "step-complete"; case FAILED -> "step-failed"; default -> "step-pending"; }); }
    }
}
