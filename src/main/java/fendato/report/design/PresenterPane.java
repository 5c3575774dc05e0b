package fendato.report.design;

import fendato.report.Presenter;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * PresenterPane chooses a presenter, the class (implementing Presenter)
 * that paints a value instead of showing it as text. The class name is
 * typed; a name that is not a presenter class is marked below it.
 */
public class PresenterPane extends JPanel {
   /**
    * Create a presenter pane, with no presenter chosen.
    */
   public PresenterPane() {
      setLayout(new BorderLayout(2, 2));
      add(new JLabel(Catalog.getString("Presenter") + ":"), BorderLayout.WEST);
      add(classCB, BorderLayout.CENTER);
      add(statusLB, BorderLayout.SOUTH);

      classCB.setName("classCB");
      classCB.setEditable(true);
      classCB.addItem(NONE);
      statusLB.setForeground(Color.red);
      classCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            String cls = getPresenterClass();

            // Only names that are not presenters get a message; no presenter clears the mark.
            statusLB.setText(cls == null || isPresenter(cls) ? " " :
               Catalog.getString("Not a presenter class") + ": " + cls);
         }
      });
   }

   /**
    * Get the class name of the chosen presenter.
    * @return the name, null for no presenter.
    */
   public String getPresenterClass() {
      Object item = classCB.getSelectedItem();
      String cls = (item == null) ? "" : item.toString().trim();

      // The localized "(none)" item, or blank text, means no presenter. Typing that same text
      // counts as no presenter too.
      return (cls.length() == 0 || cls.equals(NONE)) ? null : cls;
   }

   private static boolean isPresenter(String cls) {
      try {
         // Throwable is caught, so a missing class, a linkage error or a failing static
         // initializer all count as not a presenter. Class.forName also runs the class's static
         // initializer.
         return Presenter.class.isAssignableFrom(Class.forName(cls));
      }
      catch(Throwable ex) {
         return false;
      }
   }

   private static final String NONE = Catalog.getString("(none)");
   private JComboBox classCB = new JComboBox();
   private JLabel statusLB = new JLabel(" ");
}
