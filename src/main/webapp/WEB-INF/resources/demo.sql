-- The demo database. Every connection to it runs this script (see datasource.xml), so a table is
-- filled only where it does not exist yet.
CREATE TABLE IF NOT EXISTS CUSTOMER (
    ID INT PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40), COUNTRY VARCHAR(40), PHONE VARCHAR(20), SINCE DATE
) AS SELECT * FROM (VALUES
    (1, 'Anna Berg', 'Stockholm', 'Sweden', '08-555 0101', DATE '2015-03-12'),
    (2, 'Luis Ortega', 'Madrid', 'Spain', '91-555 0102', DATE '2017-07-01'),
    (3, 'Mei Chen', 'Shanghai', 'China', '021-555 0103', DATE '2018-11-23'),
    (4, 'John Miller', 'Chicago', 'USA', '312-555 0104', DATE '2019-02-05'),
    (5, 'Sara Rossi', 'Milan', 'Italy', '02-555 0105', DATE '2021-09-30'));

CREATE TABLE IF NOT EXISTS PRODUCT (
    ID INT PRIMARY KEY, NAME VARCHAR(40), CATEGORY VARCHAR(20), PRICE DECIMAL(10, 2)
) AS SELECT * FROM (VALUES
    (1, 'Green Tea', 'Beverages', 4.50),
    (2, 'Coffee Beans', 'Beverages', 12.00),
    (3, 'Rye Bread', 'Bakery', 3.20),
    (4, 'Cheddar', 'Dairy', 7.80));

CREATE TABLE IF NOT EXISTS ORDERS (
    ID INT PRIMARY KEY, CUSTOMER_ID INT, PRODUCT_ID INT, QUANTITY INT, ORDER_DATE DATE
) AS SELECT * FROM (VALUES
    (1, 1, 2, 3, DATE '2024-01-08'),
    (2, 1, 3, 1, DATE '2024-01-15'),
    (3, 2, 1, 10, DATE '2024-02-02'),
    (4, 3, 4, 2, DATE '2024-02-20'),
    (5, 4, 2, 5, DATE '2024-03-04'),
    (6, 5, 1, 4, DATE '2024-03-18'));

-- A tree: each region names its parent (none for the top ones).
CREATE TABLE IF NOT EXISTS REGION (
    ID INT PRIMARY KEY, PARENT_ID INT, NAME VARCHAR(40)
) AS SELECT * FROM (VALUES
    (1, CAST(NULL AS INT), 'Europe'),
    (2, CAST(NULL AS INT), 'Asia'),
    (3, 1, 'Sweden'),
    (4, 1, 'Spain'),
    (5, 2, 'China'),
    (6, 3, 'Stockholm'));

-- The orders entered in write.cpt: its submit inserts a product's order or updates it.
CREATE TABLE IF NOT EXISTS WRITE_ORDER (PRODUCT VARCHAR(40) PRIMARY KEY, QUANTITY INT, PRICE DECIMAL(10, 2));
