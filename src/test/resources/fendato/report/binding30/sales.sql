-- The sales of sales.csv, for the JDBC query of the registry (INIT in the URL).
CREATE TABLE sales(region VARCHAR(20), product VARCHAR(20), units INT, amount INT);
INSERT INTO sales VALUES ('East', 'Apple', 3, 30), ('East', 'Pear', 5, 25), ('West', 'Plum', 2, 40),
  ('North', 'Fig', 7, 70), ('West', 'Kiwi', 9, 90), ('South', 'Lime', 8, 80),
  ('West', 'Date', 6, 60), ('North', 'Nut', 2, 20), ('South', 'Yam', 1, 10);
