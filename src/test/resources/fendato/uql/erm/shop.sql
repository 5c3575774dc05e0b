-- The shop database of the logical model test: run by H2 when a connection opens (INIT in the URL).
CREATE TABLE customers(id INT PRIMARY KEY, name VARCHAR(40), region VARCHAR(20));
CREATE TABLE orders(id INT PRIMARY KEY, customer_id INT, product VARCHAR(40),
  amount DECIMAL(10, 2));
INSERT INTO customers VALUES (1, 'Ann', 'North'), (2, 'Bob', 'South'), (3, 'Cid', 'North');
INSERT INTO orders VALUES (10, 1, 'Pencil', 15.00), (11, 1, 'Notebook', 8.60),
  (12, 2, 'Eraser', 20.00), (13, 3, 'Fountain pen', 38.00), (14, 2, 'Stapler', 9.50);
