package fendato.uql;

import java.util.Collection;
import java.util.Vector;

/**
 * The server class of the object data source of UqlQueryJobTest: its
 * public method listPeople is the request the object query runs.
 */
public class UqlTestPeople {
   /**
    * A person, read through its getters by DefaultDataHelper.
    */
   public static class Person {
      /**
       * The object query reads these fields through the public getters.
       */
      public Person(String name, int age, String city) {
         this.name = name;
         this.age = age;
         this.city = city;
      }

      public String getName() {
         return name;
      }

      public int getAge() {
         return age;
      }

      public String getCity() {
         return city;
      }

      private String name;
      private int age;
      private String city;
   }

   /**
    * Three people: Bob, at 19, is the one left out by the default minage of 21.
    */
   public Collection listPeople() {
      Vector people = new Vector();

      people.addElement(new Person("Ann", 34, "Paris"));
      people.addElement(new Person("Bob", 19, "Lyon"));
      people.addElement(new Person("Cid", 52, "Paris"));
      return people;
   }
}
