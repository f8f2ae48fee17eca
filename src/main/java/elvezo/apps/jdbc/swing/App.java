/*
 * Builds the main window on the event dispatch thread: the AppPane desktop in the centre, the
 * TableList in a scroll pane on the west and a tool bar on top whose three actions all work on the
 * pane. The pane and the list listen to each other, so login changes refill the list and double
 * clicks open frames on the pane.
 */
package elvezo.apps.jdbc.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import elvezo.apps.jdbc.swing.action.CloseSessionAction;
import elvezo.apps.jdbc.swing.action.NewAction;
import elvezo.apps.jdbc.swing.action.SaveSessionAction;
import elvezo.apps.jdbc.swing.helpers.Helpers;

/**
 * The start: the main window with the tool bar, the table list and the
 * desktop of the session's modules.
 */
public class App {

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("Back end");
        AppPane pane = new AppPane();
        TableList list = new TableList();
        pane.addLoginListener(list);
        list.addModuleRequestListener(pane);

        AppToolBar toolBar = new AppToolBar(JToolBar.HORIZONTAL);
        toolBar.add(new NewAction(pane));
        toolBar.add(new CloseSessionAction(pane));
        toolBar.add(new SaveSessionAction(pane));

        JScrollPane listView = new JScrollPane(list);
        listView.setPreferredSize(new Dimension(180, 400));
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(listView, BorderLayout.WEST);
        frame.getContentPane().add(pane, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(900, 600);
        // Set before the window shows, so dialogs have a parent; Gui.start waits for this value to
        // change.
        Helpers.setTopLevelContainer(frame);
        frame.setVisible(true);
      }
    });
  }

}
