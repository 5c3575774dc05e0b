CREATE TABLE owners(id INT PRIMARY KEY, name VARCHAR(20));
CREATE TABLE birds(id INT PRIMARY KEY, owner_id INT, kind VARCHAR(20));
INSERT INTO owners VALUES(1,'Ann'),(2,'Bob'),(3,'Cid');
INSERT INTO birds VALUES(1,1,'Gull'),(2,1,'Tern'),(3,2,'Skua');
